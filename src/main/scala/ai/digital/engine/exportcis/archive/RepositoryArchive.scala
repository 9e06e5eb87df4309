/*
 * Exports each root CI's subtree into a zip and imports such a zip back. The exporter first reads
 * the whole tree of every root into memory, and only then writes a `manifest` entry followed by
 * one Properties text entry per CI. The importer walks the zip entries in stored order and writes
 * each `cis/` entry back as a CI. Both classes return a `Try`, and `Using` closes the streams on
 * success or failure.
 */
package ai.digital.engine.exportcis.archive

import java.io.{ File, FileOutputStream }
import java.nio.file.Path
import java.util.Properties
import java.util.zip.{ ZipEntry, ZipFile, ZipOutputStream }

import com.xebialabs.deployit.plugin.api.flow.ExecutionContext
import com.xebialabs.deployit.repository.RepositoryService

import scala.jdk.CollectionConverters._
import scala.util.{ Try, Using }

/** Writes `manifest`, then `cis/<id>` for each CI of the trees, parents first, as java.util.Properties. */
class RepositoryExporter(repository: RepositoryService, ctx: ExecutionContext) {
  def export(rootCiIds: List[String], file: Path, username: String, version: String): Try[Unit] = {
    // Pre-order walk. A root `E/app` with child `E/app/1.0` yields `E/app`'s pair first, then its
    // child's pair.
    def tree(id: String): List[(String, Map[String, String])] =
      (id -> repository.read(id)) :: repository.children(id).flatMap(tree)
    // All reads happen before the output stream is opened. A missing CI therefore fails the export
    // before the zip file is created or truncated.
    Try(rootCiIds.flatMap(tree)).flatMap { cis =>
      Using(new ZipOutputStream(new FileOutputStream(file.toFile))) { zip =>
        def write(name: String, values: Map[String, String]): Unit = {
          val properties = new Properties
          properties.putAll(values.asJava)
          zip.putNextEntry(new ZipEntry(name))
          // `store` also writes a date comment line. It leaves the zip open; the entry is closed
          // by the next `putNextEntry` or by closing the zip.
          properties.store(zip, null)
        }
        write("manifest", Map("exportedBy" -> username, "version" -> version))
        for ((id, values) <- cis) { write(s"cis/$id", values); ctx.logOutput(s"Exported $id") }
      }
    }
  }
}

/** Creates or updates each CI of an archive that RepositoryExporter wrote, in archive order. */
class RepositoryImporter(repository: RepositoryService, ctx: ExecutionContext) {
  def `import`(archive: File): Try[Unit] = Using(new ZipFile(archive)) { zip =>
    // The `manifest` entry is skipped, so its values are never checked. Ids keep their slashes, as
    // in `cis/E/app/1.0`.
    for (entry <- zip.entries.asScala if entry.getName.startsWith("cis/")) {
      val properties = new Properties
      Using.resource(zip.getInputStream(entry))(properties.load)
      val id = entry.getName.stripPrefix("cis/")
      // A failure partway through leaves the CIs that were already imported updated.
      repository.createOrUpdate(id, properties.asScala.toMap)
      ctx.logOutput(s"Imported $id")
    }
  }
}
