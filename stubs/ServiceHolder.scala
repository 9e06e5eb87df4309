// Stand-in for the host server's API: the server's own information.
package com.xebialabs.deployit.engine.api

case class ServerInfo(getVersion: String)
class ServerService { def getInfo: ServerInfo = ServerInfo("stand-in") }
object ServiceHolder { val getServerService = new ServerService }
