/*
 * Holds the metadata of one stored file: its name, hash, description, size, format and last change
 * time, plus a link to the Recording that owns it. A new instance gets a random UUID string as its
 * id, and equals and hashCode compare only that id. Two objects with the same id are therefore
 * equal even when their metadata differs. Copies made by clone share no owner, so each copy must
 * be attached to a recording again.
 */
package ch.schiller.ecg.pdms.model;

import ch.schiller.commons.ICloneable;

import java.time.ZonedDateTime;
import java.util.Objects;
import java.util.UUID;

/**
 * A file stored for a recording. Equality and hash use only the id.
 */
public class RecordingFile implements IUnique, ICloneable<RecordingFile> {

    /**
     * Set by the constructor to a random UUID and replaceable through setId; changing it while the
     * object sits in a hash-based collection moves its hash and breaks later lookups.
     */
    private String id;
    private String filename;
    private String filehash;
    private String description;
    private long filesize;
    /**
     * Starts at UNDEFINED rather than null, so getFiletype returns a constant until a format is
     * set.
     */
    private EFileFormat filetype = EFileFormat.UNDEFINED;
    private ZonedDateTime lastModified;
    private Recording recording;

    public RecordingFile() {
        id = UUID.randomUUID().toString();
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilehash() {
        return filehash;
    }

    public void setFilehash(String filehash) {
        this.filehash = filehash;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public EFileFormat getFiletype() {
        return filetype;
    }

    public void setFiletype(EFileFormat filetype) {
        this.filetype = filetype;
    }

    public ZonedDateTime getLastModified() {
        return lastModified;
    }

    public void setLastModified(ZonedDateTime lastModified) {
        this.lastModified = lastModified;
    }

    public Recording getRecording() {
        return recording;
    }

    public void setRecording(Recording recording) {
        this.recording = recording;
    }

    /**
     * The clone keeps the id; the recording is cleared, so the caller must attach the clone.
     */
    @Override
    public RecordingFile clone() {
        try {
            // Object.clone makes a field-by-field copy; strings and ZonedDateTime are immutable,
            // so only the recording reference would be shared, and it is cleared on the next line.
            RecordingFile file = (RecordingFile) super.clone();
            file.recording = null;
            return file;
        } catch (CloneNotSupportedException ex) {
            // The checked exception is rethrown unchecked, so callers of clone need no throws
            // clause.
            throw new UnsupportedOperationException(ex);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Because the exact runtime classes must match, an instance of a subclass never equals a
        // plain RecordingFile, even with the same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(this.id, ((RecordingFile) obj).id);
    }

    @Override
    public int hashCode() {
        // Equal ids give equal hashes, which matches equals; for example, a null id gives 53 * 5 +
        // 0 = 265.
        return 53 * 5 + Objects.hashCode(this.id);
    }

    @Override
    public String toString() {
        return "RecordingFile{id=" + id + ",filename=" + filename + ",filetype=" + filetype + '}';
    }
}
