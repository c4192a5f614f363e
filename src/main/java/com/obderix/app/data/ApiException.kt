package com.obderix.app.data

/** Failed API call. */
class ApiException(val code: Int, override val message: String, val httpStatus: Int = 0) :
    Exception(message)
