package calvizo.core.exception

/**
 * SDK and app errors that callers are expected to catch, for example a digest that cannot be
 * computed.
 */
class R2SystemException(message: String) : Exception(message)
