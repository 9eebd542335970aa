/*
 * Tracks a switch as on, off, or still animating between states.
 */
package jp.co.solnevan.android.ponparemall.enums

enum class SwitchAnimationStatus {
    SWITCHED_ON,
    SWITCHED_OFF,
    ANIMATION,
}
