/*
 * Declares a console command, invoked as "bind" or "绑定", that takes one integer argument.
 */
package cybevel.mirai.robot.command

import net.mamoe.mirai.console.command.CommandContext
import net.mamoe.mirai.console.command.SimpleCommand

import cybevel.mirai.robot.StarOceanMirai

object Bind : SimpleCommand(StarOceanMirai.INSTANCE, "bind", "绑定") {

    /**
     * Mirai parses the single command argument into code before calling this handler.
     */
    @Handler
    suspend fun bind(context: CommandContext, code: Int){

    }


}
