// Plays the host server's part. Arguments: <archive.zip> <root CI id> <export directory>.
import java.nio.file.Paths

import ai.digital.engine.exportcis.{ CisExportSupport, CisImportSupport }
import com.xebialabs.xlplatform.endpoints.AuthenticatedData

object Example extends CisExportSupport with CisImportSupport {
  implicit val auth: AuthenticatedData = AuthenticatedData("admin")

  def main(args: Array[String]): Unit = {
    val Array(archive, rootCiId, exportDirectory) = args
    println(`import`(Paths.get(archive)))
    println(export(rootCiId, Paths.get(exportDirectory)))
  }
}
