/*
 * Kinds of UI message; each picks its color in MessageColorMapper.
 */
package com.cylevel.frances_provider.presentation.message

enum class MessageType {
    INFO,
    ERROR,
    SUCCESS
}
