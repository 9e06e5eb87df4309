/*
 * Tests export and import through the endpoint traits against the shared in-memory repository
 * singleton. JUnit builds a new instance for each test, so each test gets its own empty temp
 * directory.
 */
package ai.digital.engine.exportcis

import java.nio.file.{ Files, Path }
import java.util.zip.ZipFile

import com.xebialabs.deployit.plugin.api.flow.{ ExecutionContext, StepExitCode }
import com.xebialabs.deployit.repository.RepositoryServiceHolder.{ getRepositoryService => repository }
import com.xebialabs.xlplatform.endpoints.AuthenticatedData
import org.junit.Assert.assertEquals
import org.junit.Test

import scala.jdk.CollectionConverters._

class CisSupportTest {
  object Endpoint extends CisExportSupport with CisImportSupport
  implicit val auth: AuthenticatedData = AuthenticatedData("admin")
  val dir                              = Files.createTempDirectory("cis")

  /**
   * Returns the first file in the directory. This depends on `dir` being fresh for each test, so
   * that the export's file is the only one there.
   */
  def exportTree(rootCiId: String): Path = { Endpoint.export(rootCiId, dir); Files.list(dir).iterator.next() }

  @Test def exportWritesTheRootsTree(): Unit = {
    for (id <- Seq("E/app", "E/app/1.0", "E/app2")) repository.createOrUpdate(id, Map("type" -> "t"))
    val entries = new ZipFile(exportTree("E/app").toFile).entries.asScala.map(_.getName).toList
    // `E/app2` starts with `E/app` but not with `E/app/`, so it is left out.
    assertEquals(List("manifest", "cis/E/app", "cis/E/app/1.0"), entries)
  }

  @Test def importPutsBackTheExportedValues(): Unit = {
    repository.createOrUpdate("I", Map("port" -> "80"))
    val archive = exportTree("I")
    // The value is changed after exporting, so the check only passes if the import restores 80.
    repository.createOrUpdate("I", Map("port" -> "90"))
    Endpoint.`import`(archive)
    assertEquals(Map("port" -> "80"), repository.read("I"))
  }

  @Test def stepsFailOnMissingCiOrBrokenArchive(): Unit = {
    val ctx: ExecutionContext = _ => ()
    // `None` is never created, so reading it fails. The step must turn that failure into FAIL
    // instead of throwing.
    assertEquals(StepExitCode.FAIL, ExportStep("None", dir.resolve("n.zip"), "admin", "1").execute(ctx))
    // Plain text is not a valid zip, so opening the archive fails.
    assertEquals(StepExitCode.FAIL, ImportStep(Files.write(dir.resolve("t.zip"), "text".getBytes).toFile).execute(ctx))
  }
}
