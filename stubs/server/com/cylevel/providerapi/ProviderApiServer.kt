/*
 * A small working replacement of the ProviderAPI server, for runs and tests, since the real one
 * can't be had here. It serves only the endpoints the app's IRestApiClient callers use, on
 * 127.0.0.1, through OkHttp's MockWebServer with a Dispatcher, and computes every answer from its
 * own data and the request. The data (drivers, vehicles, trips, message threads and the access
 * token lifetime) is read at start from a JSON file, by default stubs/server/provider-api-data.json.
 * A trip may give ScheduleOffsetMinutes / AppointmentOffsetMinutes instead of fixed "HH:mm:ss"
 * times; those are resolved against the clock when the data is read.
 */
package com.cylevel.providerapi

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.time.Duration
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Level
import java.util.logging.Logger

class Driver(
    @SerializedName("DriverId") var driverId: Int = 0,
    @SerializedName("DriverCode") var driverCode: String = "",
    @SerializedName("Password") var password: String = "",
    @SerializedName("DriverName") var driverName: String = "",
    @SerializedName("ProviderId") var providerId: Int = 0,
    @SerializedName("ProviderName") var providerName: String = "",
    @SerializedName("SignatureData") var signature: String = "",
    @SerializedName("DeviceToken") var deviceToken: String? = null
)

class Vehicle(
    @SerializedName("Make") var make: String = "",
    @SerializedName("Model") var model: String = "",
    @SerializedName("Color") var color: String = "",
    @SerializedName("VIN") var vin: String = "",
    @SerializedName("DriverId") var driverId: Int? = null
)

/** TripStatus letters: R ready, I incomplete, P picked up, C dropped off (complete), X cancelled at the door. */
class Trip(
    @SerializedName("TripId") var tripId: Int = 0,
    @SerializedName("TripGroupId") var tripGroupId: String = "",
    @SerializedName("DriverId") var driverId: Int = 0,
    @SerializedName("TripStatus") var tripStatus: String = "R",
    @SerializedName("ScheduleOffsetMinutes") var scheduleOffsetMinutes: Long? = null,
    @SerializedName("PickUpScheduleTime") var pickUpScheduleTime: String = "",
    @SerializedName("AppointmentOffsetMinutes") var appointmentOffsetMinutes: Long? = null,
    @SerializedName("AppointmentTime") var appointmentTime: String = "",
    @SerializedName("PickUpActualTime") var pickUpActualTime: String = "",
    @SerializedName("DropOffTime") var dropOffTime: String = "",
    @SerializedName("IsPickedUp") var isPickedUp: Boolean = false,
    @SerializedName("IsDroppedOff") var isDroppedOff: Boolean = false,
    @SerializedName("Rating") var rating: Int = 0,
    @SerializedName("DriverSignatureContent") var driverSignature: String = "",
    @SerializedName("MemberSignatureContent") var memberSignature: String = "",
    @SerializedName("IsDefaultSignature") var isDefaultSignature: Boolean = false,
    @SerializedName("MemberFirstName") var memberFirstName: String = "",
    @SerializedName("MemberLastName") var memberLastName: String = "",
    @SerializedName("MemberPhoneNumber") var memberPhoneNumber: String = "",
    @SerializedName("PickUpAddress") var pickUpAddress: String = "",
    @SerializedName("DropOffAddress") var dropOffAddress: String = "",
    @SerializedName("MOT") var mot: String = "",
    @SerializedName("Note") var note: String = ""
)

/** FromDriver messages show as IsSender to the driver; IsRead matters for the others. */
class ChatEntry(
    @SerializedName("CreatedDate") var createdDate: String = "",
    @SerializedName("Text") var text: String = "",
    @SerializedName("UserName") var userName: String = "",
    @SerializedName("FromDriver") var fromDriver: Boolean = false,
    @SerializedName("IsRead") var isRead: Boolean = true
)

class MessageThread(
    @SerializedName("ParentMessageId") var parentMessageId: Int = 0,
    @SerializedName("TripId") var tripId: Int = 0,
    @SerializedName("DriverId") var driverId: Int = 0,
    @SerializedName("Messages") var messages: MutableList<ChatEntry> = mutableListOf()
)

class ProviderData(
    @SerializedName("TokenLifetimeSeconds") var tokenLifetimeSeconds: Long = 3600,
    @SerializedName("Drivers") var drivers: MutableList<Driver> = mutableListOf(),
    @SerializedName("Vehicles") var vehicles: MutableList<Vehicle> = mutableListOf(),
    @SerializedName("Trips") var trips: MutableList<Trip> = mutableListOf(),
    @SerializedName("MessageThreads") var threads: MutableList<MessageThread> = mutableListOf()
)

class IssuedToken(val driverId: Int, val expiresAt: Long)

private class ApiError(val code: Int, val error: String, description: String) : Exception(description)

private class Reply(val code: Int, val body: String, val challenge: Boolean = false)

class ProviderApiServer(dataFile: File = File(DEFAULT_DATA_FILE)) {

    companion object {
        const val DEFAULT_DATA_FILE = "stubs/server/provider-api-data.json"
        const val BASE_PATH = "/ProviderAPI/api/"
        private val CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss")
        private val STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
    }

    private val gson = Gson()
    private val server = MockWebServer()

    /** The live data; the dispatcher works on it while holding its monitor, so tests should too. */
    val data: ProviderData = dataFile.reader(Charsets.UTF_8).use { gson.fromJson(it, ProviderData::class.java) }.apply {
        trips.forEach { trip ->
            trip.scheduleOffsetMinutes?.let { trip.pickUpScheduleTime = LocalTime.now().plusMinutes(it).format(CLOCK) }
            trip.appointmentOffsetMinutes?.let { trip.appointmentTime = LocalTime.now().plusMinutes(it).format(CLOCK) }
        }
    }
    val accessTokens = ConcurrentHashMap<String, IssuedToken>()
    /** Refresh token to driver id; a refresh token stays valid until revoked or the driver logs out. */
    val refreshTokens = ConcurrentHashMap<String, Int>()
    /** One line per request, e.g. "GET Trip/GetTrips 401" or "POST oauth/token refresh_token 200". */
    val requestLog: MutableList<String> = CopyOnWriteArrayList()

    fun start(port: Int = 0): String {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(data) { handle(request) }
        })
        // MockWebServer logs every request at INFO; polling screens would flood the test output.
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return "http://127.0.0.1:${server.port}$BASE_PATH"
    }

    fun shutdown() = server.shutdown()

    /** Makes every access token issued so far expired, as its lifetime running out would. */
    fun expireAccessTokens() = accessTokens.replaceAll { _, token -> IssuedToken(token.driverId, 0) }

    fun revokeRefreshTokens() = refreshTokens.clear()

    private fun handle(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        val endpoint = url.encodedPath().removePrefix(BASE_PATH)
        var label = "${request.method} $endpoint"
        val reply = try {
            when {
                !url.encodedPath().startsWith(BASE_PATH) -> throw ApiError(404, "not_found", "No resource at ${url.encodedPath()}.")
                endpoint == "oauth/token" && request.method == "POST" -> form(request.body.readUtf8()).let {
                    label += " ${it["grant_type"]}"
                    token(it)
                }
                else -> route(label, authorize(request.getHeader("Authorization")), url) {
                    gson.fromJson(request.body.readUtf8(), JsonObject::class.java) ?: JsonObject()
                }
            }
        } catch (e: ApiError) {
            Reply(e.code, gson.toJson(mapOf("error" to e.error, "error_description" to e.message)), e.code == 401)
        } catch (e: Exception) {
            val bad = e is NumberFormatException || e is IllegalStateException || e is JsonParseException || e is UnsupportedOperationException
            Reply(if (bad) 400 else 500, gson.toJson(mapOf("error" to if (bad) "invalid_request" else "server_error", "error_description" to e.toString())))
        }
        requestLog.add("$label ${reply.code}")
        val response = MockResponse().setResponseCode(reply.code)
            .setHeader("Content-Type", "application/json; charset=utf-8").setBody(reply.body)
        return if (reply.challenge) response.setHeader("WWW-Authenticate", "Bearer error=\"invalid_token\"") else response
    }

    private fun token(form: Map<String, String>): Reply {
        val grant = form["grant_type"]
        val driver = when (grant) {
            "password" -> data.drivers.firstOrNull { it.driverCode.equals(form["username"], true) && it.password == form["password"] }
                ?: throw ApiError(400, "invalid_grant", "The driver code or password is incorrect.")
            "refresh_token" -> form["refresh_token"]?.let { refreshTokens[it] }?.let { id -> data.drivers.firstOrNull { it.driverId == id } }
                ?: throw ApiError(400, "invalid_grant", "The session has expired. Please log in again.")
            null -> throw ApiError(400, "invalid_request", "grant_type is required.")
            else -> throw ApiError(400, "unsupported_grant_type", "The grant type $grant is not supported.")
        }
        val access = UUID.randomUUID().toString()
        accessTokens[access] = IssuedToken(driver.driverId, System.currentTimeMillis() + data.tokenLifetimeSeconds * 1000)
        val refresh = if (grant == "refresh_token") form.getValue("refresh_token")
            else UUID.randomUUID().toString().also { refreshTokens[it] = driver.driverId }
        return Reply(200, gson.toJson(mapOf("access_token" to access, "token_type" to "bearer",
            "expires_in" to data.tokenLifetimeSeconds, "refresh_token" to refresh)))
    }

    private fun authorize(header: String?): Pair<Driver, String> {
        val token = header?.takeIf { it.startsWith("Bearer ", true) }?.substring(7)?.trim()
        val issued = token?.let { accessTokens[it] }?.takeIf { it.expiresAt > System.currentTimeMillis() }
        val driver = issued?.let { data.drivers.firstOrNull { it.driverId == issued.driverId } }
            ?: throw ApiError(401, "invalid_token", "Authorization has been denied for this request.")
        return driver to token
    }

    private fun route(label: String, auth: Pair<Driver, String>, url: HttpUrl, body: () -> JsonObject): Reply {
        val driver = auth.first
        return when (label) {
            "POST User/Login" -> body().let {
                driver.deviceToken = it.str("DeviceToken")
                ok(mapOf("DriverId" to driver.driverId, "DriverName" to driver.driverName, "ProviderId" to driver.providerId,
                    "ProviderName" to driver.providerName, "SignatureData" to driver.signature, "AuthToken" to auth.second),
                    "Welcome, ${driver.driverName}.")
            }
            "POST User/Logout" -> {
                own(driver, body().int("DriverID"))
                driver.deviceToken = null
                accessTokens.values.removeIf { it.driverId == driver.driverId }
                refreshTokens.values.removeIf { it == driver.driverId }
                ok(null, "Logged out.")
            }
            "POST User/ChangePassword" -> body().let {
                val new = it.str("NewPassword")
                when {
                    it.str("CurrentPassword") != driver.password -> throw ApiError(400, "invalid_password", "The current password is incorrect.")
                    new.length < 6 -> throw ApiError(400, "invalid_password", "The new password must have at least 6 characters.")
                    new == driver.password -> throw ApiError(400, "invalid_password", "The new password must differ from the current one.")
                }
                driver.password = new
                ok(null, "Password changed.")
            }
            "POST User/UpdateSignature" -> body().let {
                own(driver, it.int("DriverId"))
                driver.signature = it.str("SignatureData").ifBlank { throw ApiError(400, "invalid_request", "SignatureData is empty.") }
                ok(null, "Signature updated.")
            }
            "GET Vehicle/GetVehicleInfo" -> {
                own(driver, url.int("requestModel.driverId"))
                val filters = listOf("make" to Vehicle::make, "model" to Vehicle::model, "color" to Vehicle::color, "vin" to Vehicle::vin)
                    .mapNotNull { (name, field) -> url.q("requestModel.$name")?.let { value -> value to field } }
                ok(mapOf("Result" to data.vehicles.filter { v -> filters.all { (value, field) -> field(v).startsWith(value, true) } }), null)
            }
            "GET Vehicle/ValidateVIN" -> {
                own(driver, url.int("requestModel.driverId"))
                val vin = url.q("requestModel.vin") ?: ""
                val known = data.vehicles.any { it.vin.equals(vin, true) }
                ok(known, if (known) "VIN $vin is valid." else "VIN $vin is not registered.")
            }
            "POST Vehicle/Confirm" -> body().let {
                own(driver, it.int("DriverId"))
                val vin = it.str("Vin")
                val vehicle = data.vehicles.firstOrNull { v -> v.vin.equals(vin, true) }
                    ?: throw ApiError(400, "invalid_vin", "VIN $vin is not registered.")
                data.vehicles.filter { v -> v.driverId == driver.driverId }.forEach { v -> v.driverId = null }
                vehicle.driverId = driver.driverId
                ok(null, "Vehicle confirmed.")
            }
            "GET Trip/GetTrips" -> {
                own(driver, url.int("DriverID"))
                val filter = url.q("FilterBy")
                val trips = data.trips.filter { it.driverId == driver.driverId }.filter {
                    when (filter?.lowercase()) {
                        null -> it.tripStatus != "X"
                        "incomplete" -> it.tripStatus != "X" && it.tripStatus != "C"
                        "complete" -> it.tripStatus == "C"
                        else -> throw ApiError(400, "invalid_request", "FilterBy $filter is not supported.")
                    }
                }
                val sorted = when (url.q("SortBy")?.lowercase()) {
                    null, "tripid" -> trips.sortedBy { it.tripId }
                    "pstime" -> trips.sortedWith(compareBy<Trip>({ it.pickUpScheduleTime }, { it.tripId }))
                    else -> throw ApiError(400, "invalid_request", "SortBy ${url.q("SortBy")} is not supported.")
                }
                val start = url.int("StartNo")
                ok(mapOf("TripsInfo" to sorted.drop(start - 1).take(maxOf(0, url.int("EndNo") - start + 1)).map(::tripJson)), null)
            }
            "GET Trip/GetTripDetails" -> {
                own(driver, url.int("DriverId"))
                ok(tripJson(trip(driver, url.int("TripId"))), null)
            }
            "POST Trip/Update" -> body().let {
                own(driver, it.int("DriverId"))
                val trip = open(trip(driver, it.int("TripId")))
                val pickUp = it.bool("IsPickedUp")
                val dropOff = it.bool("IsDroppedOff")
                val rating = it.int("Rating")
                if (dropOff && !pickUp && !trip.isPickedUp) throw ApiError(400, "invalid_request", "The member must be picked up before the drop-off.")
                if (rating !in 0..5) throw ApiError(400, "invalid_request", "Rating must be from 0 to 5.")
                if (pickUp) trip.apply { isPickedUp = true; pickUpActualTime = it.str("PickUpTime"); tripStatus = "P" }
                if (dropOff) trip.apply { isDroppedOff = true; dropOffTime = it.str("DropOffTime"); tripStatus = "C" }
                if (it.bool("IsDriverSignature")) trip.driverSignature = it.str("DriverSignatureContent")
                if (it.bool("IsMemberSignature")) trip.memberSignature = it.str("MemberSignatureContent")
                trip.rating = rating
                trip.isDefaultSignature = it.bool("IsDefaultSignature")
                ok(null, "Trip ${trip.tripId} updated.")
            }
            "POST Trip/Cancel" -> body().let {
                own(driver, it.int("DriverID"))
                val trip = open(trip(driver, it.int("TripId")))
                if (trip.isPickedUp) throw ApiError(400, "invalid_request", "Trip ${trip.tripId} is already picked up.")
                val minutes = Math.abs(Duration.between(LocalTime.parse(trip.pickUpScheduleTime), LocalTime.now()).toMinutes())
                if (minOf(minutes, 1440 - minutes) >= 30) throw ApiError(400, "invalid_request", "A trip can be cancelled at the door only within 30 minutes of its schedule time.")
                trip.tripStatus = "X"
                ok(null, "Trip ${trip.tripId} cancelled.")
            }
            "GET Message/GetUnreadCount" -> {
                own(driver, url.int("DriverID"), url.int("ProviderID"))
                ok(threads(driver).sumOf { t -> t.messages.count { !it.isRead } }, null)
            }
            "GET Message/GetMessages" -> {
                own(driver, url.int("DriverID"), url.int("ProviderID"))
                val start = url.int("StartNo")
                val all = threads(driver).sortedByDescending { t -> t.messages.maxOfOrNull { it.createdDate } ?: "" }
                val page = all.drop(start - 1).take(maxOf(0, url.int("EndNo") - start + 1)).map { t ->
                    val unread = t.messages.count { !it.isRead }
                    mapOf("ParentMessageId" to t.parentMessageId, "TripId" to t.tripId,
                        "TripGroupId" to data.trips.firstOrNull { it.tripId == t.tripId }?.tripGroupId,
                        "UnreadCount" to unread, "Text" to t.messages.lastOrNull()?.text, "IsRead" to (unread == 0))
                }
                ok(mapOf("TripsMessages" to page, "TotalRecords" to all.size, "Result" to page.size), null)
            }
            "POST Message/Send" -> body().let {
                own(driver, it.int("DriverId"))
                val trip = trip(driver, it.int("TripId"))
                val text = it.str("Text").ifBlank { throw ApiError(400, "invalid_request", "Text is empty.") }
                val thread = thread(driver, trip.tripId, it.int("ParentMessageId"))
                    ?: MessageThread((data.threads.maxOfOrNull { t -> t.parentMessageId } ?: 9000) + 1, trip.tripId, driver.driverId)
                        .also { t -> data.threads.add(t) }
                thread.messages.add(ChatEntry(LocalDateTime.now().format(STAMP), text, driver.driverName, true, true))
                ok(mapOf("ParentMessageId" to thread.parentMessageId), "Message sent.")
            }
            "GET Message/GetConversation" -> {
                own(driver, url.int("DriverID"))
                val thread = thread(driver, url.int("TripId"), url.int("ParentMessageID"))
                thread?.messages?.forEach { it.isRead = true }
                ok(mapOf("MessagesList" to (thread?.messages ?: emptyList<ChatEntry>()).map {
                    mapOf("CreatedDate" to it.createdDate, "Text" to it.text, "UserName" to it.userName, "IsSender" to it.fromDriver)
                }), null)
            }
            else -> throw ApiError(404, "not_found", "No resource for $label.")
        }
    }

    private fun ok(data: Any?, text: String?) = Reply(200, gson.toJson(mapOf("Data" to data, "Message" to mapOf("Text" to text))))

    private fun own(driver: Driver, driverId: Int, providerId: Int = driver.providerId) {
        if (driverId != driver.driverId || providerId != driver.providerId)
            throw ApiError(403, "forbidden", "The request is not for the signed-in driver.")
    }

    private fun trip(driver: Driver, tripId: Int) = data.trips.firstOrNull { it.tripId == tripId && it.driverId == driver.driverId }
        ?: throw ApiError(404, "not_found", "Trip $tripId was not found.")

    private fun open(trip: Trip) = trip.takeIf { it.tripStatus != "C" && it.tripStatus != "X" }
        ?: throw ApiError(400, "invalid_request", "Trip ${trip.tripId} is already closed.")

    private fun threads(driver: Driver) = data.threads.filter { it.driverId == driver.driverId }

    /** The thread with the given ParentMessageId, or for ParentMessageId 0 the trip's thread if it has one. */
    private fun thread(driver: Driver, tripId: Int, parentMessageId: Int): MessageThread? =
        if (parentMessageId == 0) threads(driver).firstOrNull { it.tripId == tripId }
        else threads(driver).firstOrNull { it.parentMessageId == parentMessageId && it.tripId == tripId }
            ?: throw ApiError(404, "not_found", "Thread $parentMessageId of trip $tripId was not found.")

    private fun tripJson(trip: Trip) = gson.toJsonTree(trip).asJsonObject.apply {
        remove("ScheduleOffsetMinutes")
        remove("AppointmentOffsetMinutes")
        addProperty("ParentMessageId", data.threads.firstOrNull { it.tripId == trip.tripId }?.parentMessageId ?: 0)
    }

    private fun form(body: String) = body.split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    // Query and body names match ignoring case, as the app spells DriverId / DriverID both ways.
    private fun HttpUrl.q(name: String) =
        (0 until querySize()).firstOrNull { queryParameterName(it).equals(name, true) }?.let { queryParameterValue(it) }

    private fun HttpUrl.int(name: String) = q(name)?.toIntOrNull() ?: throw missing(name)

    private fun JsonObject.field(name: String) = entrySet().firstOrNull { it.key.equals(name, true) }?.value?.takeUnless { it.isJsonNull }

    private fun JsonObject.int(name: String) = field(name)?.asInt ?: throw missing(name)

    private fun JsonObject.str(name: String) = field(name)?.asString ?: throw missing(name)

    private fun JsonObject.bool(name: String) = field(name)?.asBoolean ?: throw missing(name)

    private fun missing(name: String) = ApiError(400, "invalid_request", "$name is required.")
}

/** Runs the server on its own: args are the port (0 or none for any free one) and the data file. */
fun main(args: Array<String>) {
    val server = ProviderApiServer(args.getOrNull(1)?.let(::File) ?: File(ProviderApiServer.DEFAULT_DATA_FILE))
    println("ProviderAPI replacement listening at ${server.start(args.getOrNull(0)?.toInt() ?: 0)}")
}
