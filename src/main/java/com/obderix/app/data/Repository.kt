package com.obderix.app.data

/**
 * A private top-level constant, so only code in this file can see it.
 */
private const val BASE = "https://service.example/api/v1"
