/*
 * Parses an error string made of non-digits, digits, a hyphen, non-digits and digits into four
 * parts, then classifies the trailing number. The constructor does all the parsing once, and the
 * is...() predicates only compare the public code field against the companion constants. One code
 * can satisfy several predicates, so callers such as ErrorMessageUtil settle precedence by the
 * order in which they ask.
 */
package jp.co.solnevan.android.ponparemall.util

import java.util.regex.Pattern

/**
 * エラーコード解析用
 */
class ErrcodeUtil(errcode: String?, code: String?) {

    /**
     * Filled from the first three regex groups; they keep their defaults when the input does not
     * match.
     */
    private var prefix1: String? = null
    private var preCode: Int = 0
    private var prefix2: String? = null
    @JvmField
    var code: Int = 0

    init {
        // errcode wins whenever it is non-null, even if it fails to match; code is used only when
        // errcode is null, never as a fallback for an errcode that does not match.
        val target = errcode ?: code
        if (target != null) {
            val matcher = regex.matcher(target)
            // matches() needs the whole string to fit the pattern. Example: "ab12-cd1106" gives
            // prefix1 "ab", preCode 12, prefix2 "cd" and code 1106, while "1106" alone or
            // "ab12cd1106" without the hyphen leaves every field at its default.
            if (matcher.matches()) {
                prefix1 = matcher.group(1)
                // Integer.parseInt throws NumberFormatException when a digit run exceeds the Int
                // range (above 2147483647), and the exception leaves the constructor.
                preCode = Integer.parseInt(matcher.group(2))
                prefix2 = matcher.group(3)
                this.code = Integer.parseInt(matcher.group(4))
            }
        }
    }

    /**
     * True only for 1190 and 4.
     */
    fun isTokenRefreshError(): Boolean {
        return code == ERROR_CODE_TOKEN_REFRESH || code == ERROR_CODE_EXPIRED_TOKEN
    }

    /**
     * True only for 3 and 1250.
     */
    fun isInValidToken(): Boolean {
        return code == ERROR_CODE_INVALID_TOKEN || code == ERROR_CODE_INVALID_TOKEN_FOR_CART
    }

    /**
     * Codes whose message text is shown as sent by the server; ErrorMessageUtil skips them when
     * building the dialog text and returns their text for the top message.
     */
    fun isDisplayMessage(): Boolean {
        return when (code) {
            ERROR_CODE_1106, ERROR_CODE_1107, ERROR_CODE_1109, ERROR_CODE_1110, ERROR_CODE_1111, ERROR_CODE_1121, ERROR_CODE_1122, ERROR_CODE_1123, ERROR_CODE_1124, ERROR_CODE_1141, ERROR_CODE_1142 -> true
            else -> false
        }
    }

    /**
     * Codes whose server message goes into an error dialog; for 1063 ErrorMessageUtil shows a
     * fixed app string instead.
     */
    fun isDisplayDialog(): Boolean {
        return when (code) {
            ERROR_CODE_0001, ERROR_CODE_0005, ERROR_CODE_1037, ERROR_CODE_1062, ERROR_CODE_1063, ERROR_CODE_1065, ERROR_CODE_1075, ERROR_CODE_1076, ERROR_CODE_1077, ERROR_CODE_1078, ERROR_CODE_1079, ERROR_CODE_1080, ERROR_CODE_1081, ERROR_CODE_1082, ERROR_CODE_1083, ERROR_CODE_1084, ERROR_CODE_1085, ERROR_CODE_1086, ERROR_CODE_1087, ERROR_CODE_1089, ERROR_CODE_1090, ERROR_CODE_1108, ERROR_CODE_1110, ERROR_CODE_1119, ERROR_CODE_1120, ERROR_CODE_1126, ERROR_CODE_1127, ERROR_CODE_1133, ERROR_CODE_1135, ERROR_CODE_1193, ERROR_CODE_1203, ERROR_CODE_1208, ERROR_CODE_1209, ERROR_CODE_1210, ERROR_CODE_1287, ERROR_CODE_1288, ERROR_CODE_2015040000, ERROR_CODE_2015040003, ERROR_CODE_2018070013 -> true
            else -> false
        }
    }

    /**
     * Overlaps the message set (1110, 1121-1124, 1141, 1142) and the dialog set (1110,
     * 2015040000).
     */
    fun isLoginError(): Boolean {
        return when (code) {
            ERROR_CODE_1110, ERROR_CODE_1121, ERROR_CODE_1122, ERROR_CODE_1123, ERROR_CODE_1124, ERROR_CODE_1141, ERROR_CODE_1142, ERROR_CODE_2015040000, ERROR_CODE_2015040004 -> true
            else -> false
        }
    }

    /**
     * Because 0 is in this set, an error whose string did not parse also returns true.
     */
    fun isItemDetailGetError(): Boolean {
        return when (code) {
            ERROR_CODE_0000, ERROR_CODE_0001, ERROR_CODE_0002, ERROR_CODE_1003, ERROR_CODE_1005, ERROR_CODE_1008, ERROR_CODE_1009, ERROR_CODE_1010, ERROR_CODE_1011, ERROR_CODE_1012, ERROR_CODE_1013, ERROR_CODE_1037, ERROR_CODE_1059, ERROR_CODE_1062, ERROR_CODE_1063, ERROR_CODE_1303, ERROR_CODE_1304 -> true
            else -> false
        }
    }

    companion object {

        /**
         * Shared by every instance. Groups 1 and 3 reject digits, so the first run of digits ends
         * group 2 and the hyphen must follow it directly.
         */
        var regex: Pattern = Pattern.compile("([^\\d]+)(\\d+)-([^\\d]+)(\\d+)")

        /**
         * Each constant is compared only with code; the values are Ints, so every code must fit in
         * the Int range.
         */
        const val ERROR_CODE_TOKEN_REFRESH = 1190
        const val ERROR_CODE_INVALID_TOKEN = 3
        const val ERROR_CODE_EXPIRED_TOKEN = 4
        const val ERROR_CODE_INVALID_TOKEN_FOR_CART = 1250
        const val ERROR_CODE_0000 = 0
        const val ERROR_CODE_0001 = 1
        const val ERROR_CODE_0002 = 2
        const val ERROR_CODE_0005 = 5
        const val ERROR_CODE_1003 = 1003
        const val ERROR_CODE_1005 = 1005
        const val ERROR_CODE_1008 = 1008
        const val ERROR_CODE_1009 = 1009
        const val ERROR_CODE_1010 = 1010
        const val ERROR_CODE_1011 = 1011
        const val ERROR_CODE_1012 = 1012
        const val ERROR_CODE_1013 = 1013
        const val ERROR_CODE_1037 = 1037
        const val ERROR_CODE_1059 = 1059
        const val ERROR_CODE_1062 = 1062
        const val ERROR_CODE_1063 = 1063
        const val ERROR_CODE_1065 = 1065
        const val ERROR_CODE_1075 = 1075
        const val ERROR_CODE_1076 = 1076
        const val ERROR_CODE_1077 = 1077
        const val ERROR_CODE_1078 = 1078
        const val ERROR_CODE_1079 = 1079
        const val ERROR_CODE_1080 = 1080
        const val ERROR_CODE_1081 = 1081
        const val ERROR_CODE_1082 = 1082
        const val ERROR_CODE_1083 = 1083
        const val ERROR_CODE_1084 = 1084
        const val ERROR_CODE_1085 = 1085
        const val ERROR_CODE_1086 = 1086
        const val ERROR_CODE_1087 = 1087
        const val ERROR_CODE_1089 = 1089
        const val ERROR_CODE_1090 = 1090
        const val ERROR_CODE_1106 = 1106
        const val ERROR_CODE_1107 = 1107
        const val ERROR_CODE_1108 = 1108
        const val ERROR_CODE_1109 = 1109
        const val ERROR_CODE_1110 = 1110
        const val ERROR_CODE_1111 = 1111
        const val ERROR_CODE_1119 = 1119
        const val ERROR_CODE_1120 = 1120
        const val ERROR_CODE_1121 = 1121
        const val ERROR_CODE_1122 = 1122
        const val ERROR_CODE_1123 = 1123
        const val ERROR_CODE_1124 = 1124
        const val ERROR_CODE_1126 = 1126
        const val ERROR_CODE_1127 = 1127
        const val ERROR_CODE_1133 = 1133
        const val ERROR_CODE_1135 = 1135
        const val ERROR_CODE_1143 = 1143
        const val ERROR_CODE_1141 = 1141
        const val ERROR_CODE_1142 = 1142
        const val ERROR_CODE_1144 = 1144
        const val ERROR_CODE_1145 = 1145
        const val ERROR_CODE_1146 = 1146
        const val ERROR_CODE_1147 = 1147
        const val ERROR_CODE_1148 = 1148
        const val ERROR_CODE_1149 = 1149
        const val ERROR_CODE_1150 = 1150
        const val ERROR_CODE_1151 = 1151
        const val ERROR_CODE_1152 = 1152
        const val ERROR_CODE_1153 = 1153
        const val ERROR_CODE_1154 = 1154
        const val ERROR_CODE_1155 = 1155
        const val ERROR_CODE_1156 = 1156
        const val ERROR_CODE_1157 = 1157
        const val ERROR_CODE_1158 = 1158
        const val ERROR_CODE_1159 = 1159
        const val ERROR_CODE_1160 = 1160
        const val ERROR_CODE_1161 = 1161
        const val ERROR_CODE_1162 = 1162
        const val ERROR_CODE_1163 = 1163
        const val ERROR_CODE_1164 = 1164
        const val ERROR_CODE_1165 = 1165
        const val ERROR_CODE_1166 = 1166
        const val ERROR_CODE_1167 = 1167
        const val ERROR_CODE_1168 = 1168
        const val ERROR_CODE_1169 = 1169
        const val ERROR_CODE_1170 = 1170
        const val ERROR_CODE_1171 = 1171
        const val ERROR_CODE_1172 = 1172
        const val ERROR_CODE_1173 = 1173
        const val ERROR_CODE_1174 = 1174
        const val ERROR_CODE_1175 = 1175
        const val ERROR_CODE_1176 = 1176
        const val ERROR_CODE_1177 = 1177
        const val ERROR_CODE_1178 = 1178
        const val ERROR_CODE_1179 = 1179
        const val ERROR_CODE_1180 = 1180
        const val ERROR_CODE_1181 = 1181
        const val ERROR_CODE_1182 = 1182
        const val ERROR_CODE_1183 = 1183
        const val ERROR_CODE_1184 = 1184
        const val ERROR_CODE_1193 = 1193
        const val ERROR_CODE_1203 = 1203
        const val ERROR_CODE_1208 = 1208
        const val ERROR_CODE_1209 = 1209
        const val ERROR_CODE_1210 = 1210
        const val ERROR_CODE_1215 = 1215
        const val ERROR_CODE_1216 = 1216
        const val ERROR_CODE_1217 = 1217
        const val ERROR_CODE_1218 = 1218
        const val ERROR_CODE_1219 = 1219
        const val ERROR_CODE_1220 = 1220
        const val ERROR_CODE_1221 = 1221
        const val ERROR_CODE_1222 = 1222
        const val ERROR_CODE_1223 = 1223
        const val ERROR_CODE_1224 = 1224
        const val ERROR_CODE_1225 = 1225
        const val ERROR_CODE_1226 = 1226
        const val ERROR_CODE_1227 = 1227
        const val ERROR_CODE_1228 = 1228
        const val ERROR_CODE_1229 = 1229
        const val ERROR_CODE_1230 = 1230
        const val ERROR_CODE_1231 = 1231
        const val ERROR_CODE_1232 = 1232
        const val ERROR_CODE_1244 = 1244
        const val ERROR_CODE_1279 = 1279
        const val ERROR_CODE_1280 = 1280
        const val ERROR_CODE_1281 = 1281
        const val ERROR_CODE_1282 = 1282
        const val ERROR_CODE_1287 = 1287
        const val ERROR_CODE_1288 = 1288
        const val ERROR_CODE_1303 = 1303
        const val ERROR_CODE_1304 = 1304
        const val ERROR_CODE_2015040000 = 2015040000
        const val ERROR_CODE_2015040003 = 2015040003
        const val ERROR_CODE_2015040004 = 2015040004
        const val ERROR_CODE_2018070013 = 2018070013
    }
}
