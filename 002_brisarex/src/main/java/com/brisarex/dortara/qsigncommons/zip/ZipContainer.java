/*
 * Keeps a zip archive in memory as an ordered list of entries plus the archive comment, filled
 * either by Builder or by loadArchive and written back by saveZip. Each entry records whether it
 * is STORED, so a loaded archive writes its stored entries uncompressed again, while the others
 * get the default method of ZipOutputStream.
 */
package com.brisarex.dortara.qsigncommons.zip;

import com.google.common.base.Optional;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A zip archive as an ordered list of entries plus the archive comment (as used by ASiC
 * containers).
 */
public class ZipContainer {
  private final List<ArchiveFile> entries;
  private final String zipComment;

  private ZipContainer(List<ArchiveFile> entries, String zipComment) {
    this.entries = entries;
    this.zipComment = zipComment;
  }

  /**
   * One entry; directory entries have a path ending with '/' and empty data.
   */
  public static class ArchiveFile {
    public final String path;
    public final byte[] data;
    private final boolean stored;

    ArchiveFile(String path, byte[] data, boolean stored) {
      this.path = path;
      this.data = data;
      this.stored = stored;
    }
  }

  public static class Builder {
    private final List<ArchiveFile> files = new ArrayList<>();
    private String zipComment;

    public Builder withZipComment(String comment) {
      this.zipComment = comment;
      return this;
    }

    public Builder addFile(String path, byte[] data) {
      files.add(new ArchiveFile(path, data, false));
      return this;
    }

    /**
     * Adds an entry written without compression (STORED, with its CRC), e.g. the ASiC mimetype.
     */
    public Builder addFileUncompressedWithCRC(String path, byte[] data) {
      files.add(new ArchiveFile(path, data, true));
      return this;
    }

    public ZipContainer build() {
      // The list is copied, so files added to the builder afterwards do not change a container
      // already built.
      return new ZipContainer(new ArrayList<>(files), zipComment);
    }
  }

  public static ZipContainer loadArchive(byte[] data) throws IOException {
    List<ArchiveFile> files = new ArrayList<>();
    try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(data))) {
      ZipEntry entry;
      while ((entry = in.getNextEntry()) != null) {
        // readAllBytes on a ZipInputStream stops at the end of the current entry, so each
        // ArchiveFile gets only its own data.
        files.add(new ArchiveFile(entry.getName(), in.readAllBytes(), entry.getMethod() == ZipEntry.STORED));
      }
    }
    return new ZipContainer(files, readComment(data));
  }

  /**
   * The comment from the end-of-central-directory record, null if there is none.
   */
  private static String readComment(byte[] data) {
    // The end-of-central-directory record is at least 22 bytes and may be followed by up to 0xFFFF
    // comment bytes, so the signature is searched backwards from length - 22 over at most that
    // span; a 100-byte archive without a comment has it at index 78.
    for (int i = data.length - 22; i >= 0 && i >= data.length - 22 - 0xFFFF; i--) {
      if (data[i] == 0x50 && data[i + 1] == 0x4b && data[i + 2] == 0x05 && data[i + 3] == 0x06) {
        // The comment length is a little-endian 16-bit value at offset 20 of the record: bytes
        // 0x05, 0x01 give 5 + 256 = 261.
        int length = (data[i + 20] & 0xFF) | ((data[i + 21] & 0xFF) << 8);
        // An empty comment, or one that would run past the end of the data, leaves getZipComment
        // absent.
        if (length == 0 || i + 22 + length > data.length) {
          return null;
        }
        return new String(data, i + 22, length, StandardCharsets.UTF_8);
      }
    }
    return null;
  }

  public Optional<String> getZipComment() {
    return Optional.fromNullable(zipComment);
  }

  public List<ArchiveFile> getZipEntries() {
    return Collections.unmodifiableList(entries);
  }

  public byte[] saveZip() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(bytes)) {
      // With no comment set, the archive is written with the default empty comment.
      if (zipComment != null) {
        out.setComment(zipComment);
      }
      for (ArchiveFile file : entries) {
        ZipEntry entry = new ZipEntry(file.path);
        // ZipOutputStream writes STORED entries with size and CRC in the local header, so size,
        // compressed size and CRC must all be set before putNextEntry or it throws a ZipException.
        if (file.stored) {
          CRC32 crc = new CRC32();
          crc.update(file.data);
          entry.setMethod(ZipEntry.STORED);
          entry.setSize(file.data.length);
          entry.setCompressedSize(file.data.length);
          entry.setCrc(crc.getValue());
        }
        out.putNextEntry(entry);
        out.write(file.data);
        out.closeEntry();
      }
    }
    return bytes.toByteArray();
  }
}
