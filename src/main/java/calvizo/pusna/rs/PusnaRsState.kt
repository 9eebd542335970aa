package calvizo.pusna.rs

/**
 * Push registration state. The name is what the preference stores; the ordinal is how the legacy
 * Int state is read back, so the order of the entries must not change.
 */
enum class PusnaRsState {
    NONE,
    REGISTERING,
    REGISTERED,
    ERROR_REGISTER,
    UNREGISTERING,
    UNREGISTERED,
    ERROR_UNREGISTER
}
