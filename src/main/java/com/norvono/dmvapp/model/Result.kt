/*
 * Wraps an operation's outcome with a status and optional data. The constructor is private, so
 * instances come only from the companion factories.
 */
package com.norvono.dmvapp.model

class Result<out T> private constructor(
    val status: Status,
    val data: T?,
    val message: String?,
    val exception: Throwable?
) {

    companion object {

        fun <T> success(data: T): Result<T> = Result(Status.Success, data, null,null)

        fun <T> error(msg: String?, data: T? = null): Result<T> = Result(Status.Error, data, msg,null)

        /**
         * The message is copied from the throwable, so it is null when the exception is null.
         */
        fun <T> error(exception: Throwable?, data: T? = null): Result<T> = Result(Status.Error, data, exception?.message,exception)

        fun <T> loading(data: T? = null): Result<T> = Result(Status.Loading, data, null,null)
    }

    override fun toString(): String {
        return "Result[status=$status',message='$message',data=$data]"
    }

}
