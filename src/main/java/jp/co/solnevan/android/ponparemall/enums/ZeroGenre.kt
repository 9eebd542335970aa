/*
 * Pairs each genre with a display position and a two-digit id. The order values run from 0 to 17
 * with no repeats, while the declaration order follows the ids.
 */
package jp.co.solnevan.android.ponparemall.enums

/*
 * ジャンルの並び順、id定義。
 */
enum class ZeroGenre(val order: Int, val genreId: String) {
    ALL(0, "00"),
    FASHION(4, "01"),
    SHOES(5, "02"),
    INTERIOR(11, "03"),
    GROCERY(6, "04"),
    FOOD(1, "05"),
    WATER(2, "06"),
    BEAUTY(3, "07"),
    APPLIANCE(9, "08"),
    PC(8, "09"),
    BOOK(7, "10"),
    GAME(14, "11"),
    SPORTS(10, "12"),
    FLOWER(15, "13"),
    PETS(12, "14"),
    KIDS(13, "15"),
    CAR(16, "16"),
    SERVICE(17, "17")
}
