/*
 * Imports configuration items from an archive by scheduling a single-step task, mirroring the
 * export flow. `import` wraps task creation in an import work directory that is cleared
 * afterwards. `ImportStep` runs `RepositoryImporter` when the task executes and turns its `Try`
 * into SUCCESS or FAIL.
 */
package ai.digital.engine.exportcis

import java.io.File

import com.xebialabs.deployit.plugin.api.flow.{ ExecutionContext, Step, StepExitCode }
import com.xebialabs.deployit.repository.{RepositoryServiceHolder, WorkDirContext}
import com.xebialabs.xlplatform.endpoints.{AuthenticatedData, ServicesSupport}
import com.xebialabs.xlplatform.sugar.PathSugar._
import ai.digital.engine.exportcis.archive.RepositoryImporter
import grizzled.slf4j.Logging

import scala.jdk.CollectionConverters._
import java.nio.file.Path

import scala.util.{Failure, Success}

trait CisImportSupport extends ServicesSupport with Logging {

  def `import`(archive: Path)(implicit auth: AuthenticatedData): String = {
    WorkDirContext.initWorkdir("import")
    try taskCreationService.createWithStepBlock(
      auth.toAuthentication,
      s"Import configuration items from '$archive'",
      List[Step](ImportStep(archive)).asJava,
      Map("from" -> archive.path).asJava
    ) finally WorkDirContext.clear()
  }
}

case class ImportStep(archive: File) extends Step with Logging {
  override def execute(ctx: ExecutionContext): StepExitCode =
    new RepositoryImporter(RepositoryServiceHolder.getRepositoryService, ctx)
      .`import`(archive)match {
      case Success(_) => StepExitCode.SUCCESS
      // An import error is logged with its cause and becomes a failed step rather than an
      // exception.
      case Failure(e) =>
        logger.error(s"Failed to import $archive", e)
        StepExitCode.FAIL
    }

  override def getDescription(): String = s"Import configuration items from '$archive'"
  /**
   * Uses the same order value as `ExportStep`.
   */
  override def getOrder(): Int = 50

}
