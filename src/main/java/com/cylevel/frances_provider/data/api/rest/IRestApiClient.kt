/*
 * Declares the Retrofit endpoints the app calls, each as a path relative to the client's base URL.
 * Most calls wrap their payload in ApiResponse and return an RxJava Single, while update calls
 * return Completable, which only signals success or an error. The two oauth/token calls post form
 * fields and carry the No-Authentication header, which TokenAuthenticator.intercept reads to skip
 * the bearer token and then strips. Other calls get the stored access token when one exists, and a
 * 401 on any of them makes TokenAuthenticator run refreshAccessToken synchronously.
 */
package com.cylevel.frances_provider.data.api.rest

import com.cylevel.frances_provider.api.request.CancelTripAtDoorRequestParam
import com.cylevel.frances_provider.api.request.ChangeDefaultSignatureParams
import com.cylevel.frances_provider.api.request.ChangePasswordRequestParams
import com.cylevel.frances_provider.api.request.ConfirmVinRequestParams
import com.cylevel.frances_provider.api.request.LoginRequestParams
import com.cylevel.frances_provider.api.request.LogoutRequestParams
import com.cylevel.frances_provider.api.request.SendMessageRequestParams
import com.cylevel.frances_provider.api.request.UpdateTripDetailsRequestParams
import com.cylevel.frances_provider.api.response.AccessTokenData
import com.cylevel.frances_provider.api.response.ApiResponse
import com.cylevel.frances_provider.api.response.ConversationResponse
import com.cylevel.frances_provider.api.response.DriverInfo
import com.cylevel.frances_provider.api.response.SendMessageResponse
import com.cylevel.frances_provider.api.response.TripDetails
import com.cylevel.frances_provider.api.response.TripMessagesResponse
import com.cylevel.frances_provider.api.response.TripsResponse
import com.cylevel.frances_provider.api.response.VehicleInfoResponseModel
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface IRestApiClient {

    @POST("User/Login")
    fun login(@Body request: LoginRequestParams): Single<ApiResponse<DriverInfo>>

    @POST("User/Logout")
    fun logout(@Body request: LogoutRequestParams): Single<ApiResponse<Any>>

    /**
     * Returns a Call rather than a Single so TokenAuthenticator.authenticate can run it
     * synchronously with execute(). It is marked No-Authentication so the expired token is not
     * attached.
     */
    @FormUrlEncoded
    @Headers("No-Authentication: true")
    @POST("oauth/token")
    fun refreshAccessToken(
        @Field("refresh_token") refreshToken: String,
        @Field("grant_type") grantType: String = "refresh_token"
    ): Call<AccessTokenData>

    /**
     * Signs in with username and password under the password grant; unlike refreshAccessToken it
     * returns a Single, so callers subscribe to it asynchronously.
     */
    @FormUrlEncoded
    @Headers("No-Authentication: true")
    @POST("oauth/token")
    fun getAccessToken(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("grant_type") grantType: String = "password"
    ): Single<AccessTokenData>

    /**
     * Only driverId is required; Retrofit leaves any null query value out of the URL, so the
     * filters are absent by default. The requestModel. prefix is sent as part of each parameter
     * name.
     */
    @GET("Vehicle/GetVehicleInfo")
    fun getVehicleInfo(
        @Query("requestModel.driverId") driverId: Int,
        @Query("requestModel.make") make: String? = null,
        @Query("requestModel.model") model: String? = null,
        @Query("requestModel.color") color: String? = null,
        @Query("requestModel.vin") vin: String? = null
    ): Single<ApiResponse<VehicleInfoResponseModel?>>

    /**
     * Checks a VIN for the given driver; the Boolean result arrives inside the ApiResponse
     * wrapper.
     */
    @GET("Vehicle/ValidateVIN")
    fun validateVin(
        @Query("requestModel.driverId") driverId: Int,
        @Query("requestModel.vin") vin: String
    ): Single<ApiResponse<Boolean>>

    /**
     * Completable discards any response body, so callers learn only whether the request succeeded.
     */
    @POST("Vehicle/Confirm")
    fun confirmVin(@Body request: ConfirmVinRequestParams): Completable

    @POST("Trip/Update")
    fun updateTripDetails(@Body request: UpdateTripDetailsRequestParams): Completable

    @POST("User/UpdateSignature")
    fun updateDefaultSignature(@Body request: ChangeDefaultSignatureParams): Completable

    /**
     * StartNo and EndNo pick a range of results for paging; filterBy and sortBy are passed through
     * as plain strings.
     */
    @GET("Trip/GetTrips")
    fun getTrips(
        @Query("DriverID") driverId: Int,
        @Query("FilterBy") filterBy: String,
        @Query("StartNo") startNo: Int,
        @Query("EndNo") endNo: Int,
        @Query("SortBy") sortBy: String
    ): Single<ApiResponse<TripsResponse?>>

    @GET("Trip/GetTripDetails")
    fun getTripDetails(@Query("TripId") tripId: Int, @Query("DriverId") driverId: Int): Single<ApiResponse<TripDetails?>>

    @GET("Message/GetUnreadCount")
    fun getUnreadMessagesCount(@Query("DriverID") driverId: Int, @Query("ProviderID") providerId: Int): Single<ApiResponse<Int>>

    /**
     * Pages messages between a provider and a driver with the same StartNo/EndNo range as
     * getTrips.
     */
    @GET("Message/GetMessages")
    fun getMessages(
        @Query("ProviderID") providerId: Int,
        @Query("DriverID") driverId: Int,
        @Query("StartNo") startNo: Int,
        @Query("EndNo") endNo: Int
    ): Single<ApiResponse<TripMessagesResponse?>>

    @POST("Message/Send")
    fun sendMessage(@Body request: SendMessageRequestParams): Single<ApiResponse<SendMessageResponse?>>

    /**
     * Loads one thread, identified by its trip and the parent message ID.
     */
    @GET("Message/GetConversation")
    fun getConversation(
        @Query("TripId") tripId: Int,
        @Query("ParentMessageID") parentMessageId: Int,
        @Query("DriverID") driverId: Int
    ): Single<ApiResponse<ConversationResponse?>>

    @POST("User/ChangePassword")
    fun changePassword(@Body request: ChangePasswordRequestParams): Single<ApiResponse<Any?>>

    @POST("Trip/Cancel")
    fun cancelTripAtDoor(@Body request: CancelTripAtDoorRequestParam): Completable

    /**
     * The location payload is typed as Any?, so the caller receives whatever generic structure
     * Gson builds from the JSON.
     */
    @GET("Trip/GetMemberLocation")
    fun getMemberLocation(@Query("TripId") tripId: Int, @Query("DriverId") driverId: Int): Single<ApiResponse<Any?>>
}
