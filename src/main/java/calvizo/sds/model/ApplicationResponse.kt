/*
 * Describes a JSON response as nested Gson-bound data classes: one results block holds paging
 * counts, a status and an optional application whose version and notification lists carry
 * per-locale entries. Each annotated name maps a snake_case JSON key onto a camelCase property.
 */
package calvizo.sds.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ApplicationResponse(@Expose val results: ApplicationResult)
{
    data class ApplicationResult(
        @SerializedName("api_version")      @Expose val apiVersion:String,
        @SerializedName("results_available")@Expose val resultsAvailable:String,
        @SerializedName("results_returned") @Expose val resultsReturned:String,
        @SerializedName("results_start")    @Expose val resultsStart:String,
        @Expose                             val status: Status,
        @Expose                             val application: Application?
    )
    {
        data class Application(
            @SerializedName("app_id")@Expose val appId:String,
            @SerializedName("upd_tm")@Expose val updTm:String,
            @Expose                          val version: List<Version>?,
            @Expose                          val notification: List<Notification>?
        ) {
            data class Version(
                @SerializedName("app_version")      @Expose val appVersion:String,
                @SerializedName("versionup_cd")     @Expose val versionUpCode:String,
                @SerializedName("versionup_message")@Expose val versionUpMessage:String,
                @Expose                                     val locale:String
            )

            /**
             * Each notification spans a version range and a term range, both kept as raw strings.
             */
            data class Notification(
                @Expose val number:String,
                @SerializedName("version_from") @Expose val versionFrom:String,
                @SerializedName("version_to")   @Expose val versionTo:String,
                @SerializedName("term_from")    @Expose val termFrom:String,
                @SerializedName("term_to")      @Expose val termTo:String,
                @Expose                                 val locale:String,
                @SerializedName("data")         @Expose val properties: List<Property>
            ) {
                data class Property(
                    @Expose val name:String,
                    @Expose val value:String
                )
            }
        }
    }
}
