// Stand-in for the host server's API: users, and a task service that runs each new task at once.
package com.xebialabs.xlplatform.endpoints

import java.util.{ List => JList, Map => JMap }

import com.xebialabs.deployit.plugin.api.flow.{ ExecutionContext, Step, StepExitCode }

import scala.jdk.CollectionConverters._

case class AuthenticatedData(username: String) { def toAuthentication: AuthenticatedData = this }

class TaskCreationService {
  def createWithStepBlock(auth: AuthenticatedData, description: String, steps: JList[Step], metadata: JMap[String, String]): String = {
    val ctx: ExecutionContext = println(_)
    val done                  = steps.asScala.forall(_.execute(ctx) == StepExitCode.SUCCESS)
    s"Task '$description' of ${auth.username} ${if (done) "done" else "failed"}"
  }
}
trait ServicesSupport { val taskCreationService = new TaskCreationService }
