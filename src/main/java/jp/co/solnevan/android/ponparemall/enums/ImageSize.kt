/*
 * Lists fixed image sizes from 64 to 500; each constant's value equals the number in its name.
 */
package jp.co.solnevan.android.ponparemall.enums

enum class ImageSize(val value: Int) {
    S64(64),
    S80(80),
    S96(96),
    S100(100),
    S144(144),
    S150(150),
    S160(160),
    S192(192),
    S200(200),
    S240(240),
    S300(300),
    S480(480),
    S500(500),
}
