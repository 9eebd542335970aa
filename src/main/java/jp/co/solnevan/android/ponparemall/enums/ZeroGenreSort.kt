/*
 * Lists genre ids in a fixed declaration order. For the same id, each ordinal here equals
 * ZeroGenre's order value.
 */
package jp.co.solnevan.android.ponparemall.enums

enum class ZeroGenreSort (val genreId: String) {
    ALL("00"),
    FOOD("05"),
    DRINK("06"),
    BEAUTY("07"),
    FASHION("01"),
    SHOES("02"),
    DAILY("04"),
    BOOK("10"),
    COMPUTER("09"),
    APPLIANCE("08"),
    SPORTS("12"),
    INTERIOR("03"),
    PET("14"),
    KIDS("15"),
    TOY("11"),
    GARDENING("13"),
    CAR("16"),
    OTHER("17")
}
