package cybevel.mirai.robot

import net.mamoe.mirai.console.data.AutoSavePluginConfig
import net.mamoe.mirai.console.data.value

/**
 * Values are stored under the name "config" and saved automatically when a delegated property
 * changes.
 */
object Config : AutoSavePluginConfig("config") {

    val socketPath: String by value("**your-path**")
    val robot: Long by value<Long>()

    val robotPassword: String by value<String>()

    /** The question service: an empty URL keeps the SDK's default. */
    val xiaoiUrl: String by value("")
    val xiaoiAppKey: String by value("")
    val xiaoiAppSecret: String by value("")


}
