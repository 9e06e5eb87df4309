// Stand-in for the host server's API: task steps.
package com.xebialabs.deployit.plugin.api.flow

trait ExecutionContext { def logOutput(line: String): Unit }

sealed trait StepExitCode
object StepExitCode {
  case object SUCCESS extends StepExitCode
  case object FAIL    extends StepExitCode
}

trait Step {
  def execute(ctx: ExecutionContext): StepExitCode
  def getDescription(): String
  def getOrder(): Int
}
