/*
 * Exports a configuration item tree into a timestamped ZIP file by scheduling a task rather than
 * writing the file at once. `export` opens an export work directory, builds the target file name
 * and hands one `ExportStep` to the task creation service, returning whatever that service
 * returns. The step later runs `RepositoryExporter` and maps its `Try` result to a step exit code.
 */
package ai.digital.engine.exportcis

import java.nio.file.Path

import com.xebialabs.deployit.engine.api.ServiceHolder
import com.xebialabs.deployit.plugin.api.flow.{ ExecutionContext, Step, StepExitCode }
import com.xebialabs.deployit.repository.{ RepositoryServiceHolder, WorkDirContext }
import com.xebialabs.xlplatform.endpoints.{ AuthenticatedData, ServicesSupport }
import com.xebialabs.xlplatform.sugar.PathSugar._
import ai.digital.engine.exportcis.archive.RepositoryExporter
import grizzled.slf4j.Logging
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

import scala.jdk.CollectionConverters._
import scala.util.{ Failure, Success }

trait CisExportSupport extends ServicesSupport with Logging {

  def export(rootCiId: String, destinationPath: Path)(implicit auth: AuthenticatedData): String = {
    // The work directory is cleared in the `finally` below whether or not task creation throws.
    WorkDirContext.initWorkdir("export")
    try {
      // Parents are not created, so the parent of `destinationPath` must already exist.
      destinationPath.createDirectory(createParents = false)
      val date           = DateTimeFormat.forPattern("yyyy-MM-dd_HH-mm-ss_SSS").print(DateTime.now())
      // Only the last path segment names the file, so "Applications/Finance/App1" gives
      // "App1_<date>.zip"; an id without slashes is used whole.
      val exportFileName = s"${rootCiId.split("/").lastOption.getOrElse("Root")}_$date.zip"
      val exportFile     = destinationPath / exportFileName
      val version        = ServiceHolder.getServerService.getInfo.getVersion
      taskCreationService.createWithStepBlock(
        auth.toAuthentication,
        s"Export CI tree starting from '$rootCiId' into '${destinationPath.path}'",
        List[Step](ExportStep(rootCiId, exportFile, auth.username, version)).asJava,
        Map("exportedFile" -> exportFile.path).asJava
      )
    } finally WorkDirContext.clear()
  }
}

case class ExportStep(rootCiId: String, toFile: Path, username: String, version: String) extends Step with Logging {
  override def execute(ctx: ExecutionContext): StepExitCode =
    new RepositoryExporter(RepositoryServiceHolder.getRepositoryService, ctx).export(
      List(rootCiId),
      toFile,
      username,
      version
    ) match {
      case Success(_) => StepExitCode.SUCCESS
      // An export error is logged and reported as a failed step instead of being thrown out of
      // `execute`.
      case Failure(e) =>
        logger.error(s"Failed to export $rootCiId to $toFile", e)
        StepExitCode.FAIL
    }

  override def getDescription(): String = "Export configuration items into a ZIP file"
  override def getOrder(): Int          = 50

}
