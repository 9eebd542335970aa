/*
 * Boot tracking under the page name "Common" on the Native channel. sendBootAction writes the boot
 * kind into two fields and sends the action "Common:Boot".
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

class ScBoot(context: Context) : ScBase(context) {
    enum class Action {
        Boot
    }

    init {
        PAGE_NAME = "Common"
        CHANNEL = "Native"
        SCREEN = ""
    }

    fun sendBootAction(bootKind: BootKind, vos: String? = null) {
        val scContext = getScContext(vos)
        // Both eVar59 and eVar60 get "default" for BootKind.Default and "boot" for BootKind.Boot.
        scContext.eVar59 = if (bootKind == BootKind.Default) "default" else "boot"
        scContext.eVar60 = if (bootKind == BootKind.Default) "default" else "boot"
        sendAction(scContext, Action.Boot.name)
    }

    enum class BootKind {
        Boot,
        Default
    }
}
