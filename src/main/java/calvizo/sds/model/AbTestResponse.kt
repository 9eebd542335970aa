/*
 * Describes the A/B test API response as models bound by Gson, with the snake_case JSON names
 * mapped to Kotlin properties through SerializedName. All properties are nullable with null
 * defaults, so a JSON field that is absent simply stays null.
 */
package calvizo.sds.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal data class AbTestResponse(@Expose var results: Results? = null) {
    data class Results(@Expose var status: Status? = null,
                       @Expose @SerializedName("write_flg") var writeFlg: WriteFlag? = null,
                       @Expose var abtests: MutableList<AbTest>? = null,
                       @Expose var message: String? = null,
                       @Expose @SerializedName("api_version") var apiVersion: String? = null,
                       @Expose @SerializedName("results_available") var resultsAvailable: String? = null,
                       @Expose @SerializedName("results_returned") var resultsReturned: String? = null,
                       @Expose @SerializedName("results_start") var resultsStart: String? = null)

    /**
     * Maps the write_flg values "0" and "1" to OFF and ON; Gson leaves any other value as null.
     */
    enum class WriteFlag {
        @Expose
        @SerializedName("0")
        OFF,
        @Expose
        @SerializedName("1")
        ON
    }

    data class AbTest(@JvmField @SerializedName("test_id") @Expose var testId: String? = null,
                      @JvmField @SerializedName("abtest_version_id") @Expose var abTestVersionId: String? = null,
                      @JvmField @SerializedName("testcase_name") @Expose var testcaseName: String? = null) {
        /**
         * Prints only the three ids with no class name, so a test with ids 1 and 2 and case A
         * prints " testId = 1 abTestVersionId = 2 testcaseName = A".
         */
        override fun toString(): String {
            return " testId = $testId abTestVersionId = $abTestVersionId testcaseName = $testcaseName"
        }
    }
}
