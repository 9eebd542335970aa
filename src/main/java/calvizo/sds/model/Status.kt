package calvizo.sds.model

/**
 * results.status of every SDS response, sent as the string "OK" or "NG". Gson maps any other
 * value to null.
 */
enum class Status {
    OK,
    NG
}

/**
 * True only for an OK status; a missing status is not OK.
 */
internal fun isOK(status: Status?): Boolean = Status.OK == status
