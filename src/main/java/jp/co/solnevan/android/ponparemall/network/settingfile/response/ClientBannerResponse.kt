/*
 * Models a settings-file JSON document as nested immutable Kotlin data classes that Gson fills by
 * matching each @SerializedName key. The root holds three groups. Each group holds slot objects or
 * lists of slot objects, and each slot carries only string fields. Every property has a default,
 * so each class gets a no-argument constructor that Gson can call. Absent keys therefore stay at
 * empty strings, empty lists or default-built child objects.
 */
package jp.co.solnevan.android.ponparemall.network.settingfile.response

import com.google.gson.annotations.SerializedName

/**
 * This is the root object. A JSON body of {} still yields a full tree, because pc, sp and ps each
 * default to a freshly built group whose own slots are default-built too. For example, parsing
 * {"sp":{}} gives sp.sP001.url == "" and an empty pc.pC002.
 */
data class ClientBannerResponse(
    @SerializedName("pc")
    val pc: Pc = Pc(),
    @SerializedName("sp")
    val sp: Sp = Sp(),
    @SerializedName("ps")
    val ps: Ps = Ps()
) {
    /**
     * These slots sit under the "pc" key. PC_002 and PC_013 are arrays and the rest are single
     * objects. Only the eleven keys listed here are read, and Gson drops any other key it meets.
     */
    data class Pc(
        @SerializedName("PC_001")
        val pC001: PC001 = PC001(),
        @SerializedName("PC_002")
        val pC002: List<PC002> = listOf(),
        @SerializedName("PC_003")
        val pC003: PC003 = PC003(),
        @SerializedName("PC_004")
        val pC004: PC004 = PC004(),
        @SerializedName("PC_005")
        val pC005: PC005 = PC005(),
        @SerializedName("PC_006")
        val pC006: PC006 = PC006(),
        @SerializedName("PC_007")
        val pC007: PC007 = PC007(),
        @SerializedName("PC_008")
        val pC008: PC008 = PC008(),
        @SerializedName("PC_011")
        val pC011: PC011 = PC011(),
        @SerializedName("PC_012")
        val pC012: PC012 = PC012(),
        @SerializedName("PC_013")
        val pC013: List<PC013> = listOf()
    ) {
        /**
         * This slot has the fields url, imgUrl, imgAlt and description. PC003, PC004, PC005,
         * PC008, PC011, PC012 and PC013 repeat this exact shape as separate types, so editing one
         * leaves the others unchanged.
         */
        data class PC001(
            @SerializedName("url")
            val url: String = "",
            @SerializedName("imgUrl")
            val imgUrl: String = "",
            @SerializedName("imgAlt")
            val imgAlt: String = "",
            @SerializedName("description")
            val description: String = ""
        )

        /**
         * This slot has no imgUrl, so an imgUrl key inside a PC_002 element is ignored rather than
         * failing the parse.
         */
        data class PC002(
            @SerializedName("url")
            val url: String = "",
            @SerializedName("caption")
            val caption: String = "",
            @SerializedName("description")
            val description: String = ""
        )

        data class PC003(
            @SerializedName("url")
            val url: String = "",
            @SerializedName("imgUrl")
            val imgUrl: String = "",
            @SerializedName("imgAlt")
            val imgAlt: String = "",
            @SerializedName("description")
            val description: String = ""
        )

        data class PC004(
            @SerializedName("url")
            val url: String = "",
            @SerializedName("imgUrl")
            val imgUrl: String = "",
            @SerializedName("imgAlt")
            val imgAlt: String = "",
            @SerializedName("description")
            val description: String = ""
        )

        data class PC005(
            @SerializedName("url")
            val url: String = "",
            @SerializedName("imgUrl")
            val imgUrl: String = "",
            @SerializedName("imgAlt")
            val imgAlt: String = "",
            @SerializedName("description")
            val description: String = ""
        )

        /**
         * PC006 and PC007 use caption in place of imgAlt, so an imgAlt key in these objects is not
         * kept.
         */
        data class PC006(
            @SerializedName("url")
            val url: String = "",
            @SerializedName("imgUrl")
            val imgUrl: String = "",
            @SerializedName("caption")
            val caption: String = "",
            @SerializedName("description")
            val description: String = ""
        )

        data class PC007(
            @SerializedName("url")
            val url: String = "",
            @SerializedName("imgUrl")
            val imgUrl: String = "",
            @SerializedName("caption")
            val caption: String = "",
            @SerializedName("description")
            val description: String = ""
        )

        data class PC008(
            @SerializedName("url")
            val url: String = "",
            @SerializedName("imgUrl")
            val imgUrl: String = "",
            @SerializedName("imgAlt")
            val imgAlt: String = "",
            @SerializedName("description")
            val description: String = ""
        )

        data class PC011(
            @SerializedName("url")
            val url: String = "",
            @SerializedName("imgUrl")
            val imgUrl: String = "",
            @SerializedName("imgAlt")
            val imgAlt: String = "",
            @SerializedName("description")
            val description: String = ""
        )

        data class PC012(
            @SerializedName("url")
            val url: String = "",
            @SerializedName("imgUrl")
            val imgUrl: String = "",
            @SerializedName("imgAlt")
            val imgAlt: String = "",
            @SerializedName("description")
            val description: String = ""
        )

        /**
         * This is the element type of the PC_013 array. An absent array stays an empty list, not
         * null. An empty JSON object inside the array yields an element whose four strings are all
         * empty.
         */
        data class PC013(
            @SerializedName("url")
            val url: String = "",
            @SerializedName("imgUrl")
            val imgUrl: String = "",
            @SerializedName("imgAlt")
            val imgAlt: String = "",
            @SerializedName("description")
            val description: String = ""
        )
    }

    /**
     * These slots sit under "sp". SP_003 and SP_004 are arrays and the rest are single objects. No
     * SP_005 key is read.
     */
    data class Sp(
        @SerializedName("SP_001")
        val sP001: SP001 = SP001(),
        @SerializedName("SP_002")
        val sP002: SP002 = SP002(),
        @SerializedName("SP_003")
        val sP003: List<SP003> = listOf(),
        @SerializedName("SP_004")
        val sP004: List<SP004> = listOf(),
        @SerializedName("SP_006")
        val sP006: SP006 = SP006()
    ) {
        data class SP001(
            @SerializedName("url")
            val url: String = "",
            @SerializedName("imgUrl")
            val imgUrl: String = "",
            @SerializedName("caption")
            val caption: String = "",
            @SerializedName("description")
            val description: String = ""
        )

        data class SP002(
            @SerializedName("url")
            val url: String = "",
            @SerializedName("caption")
            val caption: String = "",
            @SerializedName("description")
            val description: String = ""
        )

        /**
         * This is the only SP slot that carries changeNumber, and it is kept as a String. A bare
         * JSON number such as 12 is still accepted, because Gson reads it through nextString and
         * stores "12".
         */
        data class SP003(
            @SerializedName("url")
            val url: String = "",
            @SerializedName("imgUrl")
            val imgUrl: String = "",
            @SerializedName("changeNumber")
            val changeNumber: String = "",
            @SerializedName("imgAlt")
            val imgAlt: String = "",
            @SerializedName("description")
            val description: String = ""
        )

        /**
         * Unlike the url-based slots, this one carries advId and dscv strings. PSF001 under "ps"
         * has the same three fields as its own separate type.
         */
        data class SP004(
            @SerializedName("advId")
            val advId: String = "",
            @SerializedName("dscv")
            val dscv: String = "",
            @SerializedName("description")
            val description: String = ""
        )

        data class SP006(
            @SerializedName("url")
            val url: String = "",
            @SerializedName("imgUrl")
            val imgUrl: String = "",
            @SerializedName("imgAlt")
            val imgAlt: String = "",
            @SerializedName("description")
            val description: String = ""
        )
    }

    /**
     * This group sits under "ps". The keys PS_F_001 and PS_F_002 contain underscores that the
     * Kotlin names drop, so the SerializedName values, not the property names, must match the
     * JSON.
     */
    data class Ps(
        @SerializedName("PS_F_001")
        val pSF001: PSF001 = PSF001(),
        @SerializedName("PS_F_002")
        val pSF002: List<PSF002> = listOf()
    ) {
        data class PSF001(
            @SerializedName("advId")
            val advId: String = "",
            @SerializedName("dscv")
            val dscv: String = "",
            @SerializedName("description")
            val description: String = ""
        )

        /**
         * The JSON keys imgUrl_pc and imgUrl_sp map to imgUrlPc and imgUrlSp. Renaming the
         * properties changes nothing on the wire. Editing the annotation strings changes which
         * keys are read and written.
         */
        data class PSF002(
            @SerializedName("url")
            val url: String = "",
            @SerializedName("imgUrl_pc")
            val imgUrlPc: String = "",
            @SerializedName("imgUrl_sp")
            val imgUrlSp: String = "",
            @SerializedName("imgAlt")
            val imgAlt: String = "",
            @SerializedName("description")
            val description: String = ""
        )
    }
}
