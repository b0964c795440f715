/*
 * Exercises the FileOpsImplicits syntax on java.io.File: building paths with /, writing and
 * reading text, bytes and streams, copying, moving and renaming, and creating, extracting and
 * updating zip archives. The writes create missing parent directories. Each test instance gets its
 * own fresh temporary directory through the dir field, because JUnit creates a new instance for
 * every test method.
 */
package com.valbedex.bs.utils

import java.io.{ByteArrayInputStream, File, InputStream}
import java.nio.file.Files
import java.util.zip.{ZipEntry, ZipFile}

import com.valbedex.bs.utils.FileOpsImplicits._
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._

class FileOpsImplicitsTest {

  private val dir = Files.createTempDirectory("fileops").toFile

  /**
   * Lists an archive's entry names in sorted order and closes the ZipFile even if reading them
   * fails.
   */
  private def entries(zip: File) = {
    val zf = new ZipFile(zip)
    try zf.entries.asScala.map(_.getName).toList.sorted finally zf.close()
  }

  @Test def writeReadCopyMoveAndRename(): Unit = {
    val f = dir / "sub" / "a.txt"
    // writeString returns the same File, so it can be chained, as the zip tests do.
    assertSame(f, f.writeString("héllo\n"))
    // write appends for String, byte array and InputStream arguments alike, so the four writes
    // join into héllo, line2, xy.
    f.write("line2\n")
    f.write("x".getBytes)
    f.write(new ByteArrayInputStream("y".getBytes): InputStream)
    assertEquals("héllo\nline2\nxy", f.read)
    assertEquals(List("héllo", "line2", "xy"), f.lines.toList)
    // overwrite replaces the content, then writeBytes and writeStream append, giving new!?. With
    // append = false, writeBytes replaces the content again.
    f.overwrite("new")
    f.writeBytes("!".getBytes)
    f.writeStream(new ByteArrayInputStream("?".getBytes))
    assertEquals("new!?", new String(f.bytes))
    f.writeBytes("z".getBytes, append = false)
    assertEquals("z", f.read)
    assertEquals(("a.txt", "a", "txt"), (f.name, f.nameWithoutExtension, f.extension))
    assertTrue(f.nonEmpty)

    // copyFile takes a target file. copyFileToDir takes a target directory, creating it and
    // keeping the source name.
    f.copyFile(dir / "b.txt")
    f.copyFileToDir(dir / "copies")
    (dir / "sub").copyDir(dir / "subCopy", _.getName != "a.txt")
    assertEquals(List("z", "z"), List((dir / "b.txt").read, (dir / "copies" / "a.txt").read))
    assertEquals(0, (dir / "subCopy").list.length)
    (dir / "b.txt").moveFile(dir / "c.txt")
    // renameTo with a bare name keeps the file in its own directory, which is why d.txt is found
    // directly under dir.
    assertTrue((dir / "c.txt").renameTo("d.txt"))
    (dir / "d.txt").moveFileToDir(dir / "moved")
    (dir / "copies" / "a.txt").moveToDir(dir / "moved")
    // Both move variants keep the file name, so moved holds a.txt and d.txt.
    assertEquals(List("a.txt", "d.txt"), (dir / "moved").list.toList.sorted)
    assertEquals(new File("some/where"), "some/where".asFile)
  }

  @Test def zipAndUnzip(): Unit = {
    (dir / "folder" / "one.txt").writeString("1")
    (dir / "folder" / "in" / "two.txt").writeString("2")
    // Without a target, zip() writes folder.zip next to the folder. Entry names are relative to
    // the folder, and directory entries end in a slash. preserveRoot = true adds the folder name
    // as a prefix.
    val folderZip = (dir / "folder").zip()
    assertEquals(dir / "folder.zip", folderZip)
    assertEquals(List("in/", "in/two.txt", "one.txt"), entries(folderZip))
    assertEquals(List("folder/in/", "folder/in/two.txt", "folder/one.txt"), entries((dir / "folder").zip(dir / "rooted.zip", preserveRoot = true)))

    // For a single file, the archive is named after the file without its extension and placed in
    // the same directory.
    val fileZip = (dir / "folder" / "one.txt").zip()
    assertEquals(dir / "folder" / "one.zip", fileZip)
    assertEquals(List("one.txt"), entries(fileZip))

    (dir / "folder").deleteDirectory()
    // Without a target, unzip() extracts into a directory named after the archive minus .zip,
    // beside it; here that recreates the deleted folder.
    val extracted = folderZip.unzip()
    assertEquals(dir / "folder", extracted)
    assertEquals("2", (extracted / "in" / "two.txt").read)
    folderZip.unzip(dir / "other")
    assertEquals("1", (dir / "other" / "one.txt").read)
  }

  @Test def zipUpdateReplacesOnlyTheSelectedEntries(): Unit = {
    (dir / "z" / "a.txt").writeString("a")
    (dir / "z" / "b.txt").writeString("b")
    val zip = (dir / "z").zip()
    val target = dir / "updated.zip"
    // Only entries accepted by the filter go through the transform. It receives the entry and its
    // input stream and returns the new content; the other entries are copied unchanged.
    zip.zipUpdate(target, _.getName == "a.txt",
      (e: ZipEntry, in: InputStream) => new ByteArrayInputStream(("new " + e.getName).getBytes))
    target.unzip(dir / "u")
    assertEquals(List("new a.txt", "b"), List((dir / "u" / "a.txt").read, (dir / "u" / "b.txt").read))
    // Using the source archive as its own target is rejected with an AssertionError.
    try { zip.zipUpdate(zip, _ => true, (_, in) => in); fail() } catch {
      case e: AssertionError => assertTrue(e.getMessage.contains("source zip file cannot be identical to target zip file"))
    }
  }

  @Test def unzipAndZipRefuseWhatIsNotAFile(): Unit = {
    // A missing file makes both unzip and zip throw a RuntimeException whose message starts with
    // Can't.
    for (call <- List(() => (dir / "none.zip").unzip(), () => (dir / "none.txt").zip()))
      try { call(); fail() } catch { case e: RuntimeException => assertTrue(e.getMessage.startsWith("Can't")) }
  }
}
