package mic.app.gastosdecompras.google;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A utility for performing read/write operations on Drive files via the REST API.
 */
public class DriveService {

  private static final String TAG = "DRIVE_API_REST";



  /**
   * All tasks run one at a time on this single thread in submission order. A delete and create
   * pair in overwriteFile therefore never interleaves with another call made through this
   * instance.
   */
  private final Executor executor = Executors.newSingleThreadExecutor();
  private final Drive driveClient;

  public DriveService(Drive driveClient) {
    this.driveClient = driveClient;
  }

  /**
   * Creates a text file in the given Drive folder and returns its file ID.
   */
  private String executeCreateFile(String parentId, File filePath) throws IOException {
    // The Drive name is the local file's name, and the MIME type is always text/plain whatever the
    // content.
    com.google.api.services.drive.model.File fileMetadata = new com.google
            .api.services.drive.model.File()
            .setParents(Collections.singletonList(parentId))
            .setMimeType("text/plain")
            .setName(filePath.getName());

    FileContent content = new FileContent("text/plain", filePath);

    com.google.api.services.drive.model.File file = driveClient.files().create(
                    fileMetadata, content
            ).execute();
    return file.getId();
  }

  /**
   * Creates a folder in the user's My Drive and returns its file ID.
   */
  private String executeCreateFolder(String folderName) throws IOException {
    com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model
            .File()
            .setParents(Collections.singletonList("root"))
            .setMimeType("application/vnd.google-apps.folder")
            .setName(folderName);

    com.google.api.services.drive.model.File googleFile = driveClient.files().create(metadata)
            .execute();
    if (googleFile == null) {
      throw new IOException("Null result when requesting file creation.");
    }

    return googleFile.getId();
  }

  /**
   * Deletes a file in the user's Drive.
   */
  private Void executeDeleteFile(String fileId) throws IOException {
    // Delete the file.
    driveClient.files().delete(fileId).execute();

    // Tasks.call needs a Callable result, so Void work returns null.
    return null;
  }

  /**
   * Downloads a file from Drive and save it on a local file with file path.
   */
  private Void executeDownloadFile(File filePath, String fileId) throws IOException {
    // Download file
    try (FileOutputStream outputFile = new FileOutputStream(filePath)) {
      driveClient.files().get(fileId).executeMediaAndDownloadTo(outputFile);
    }

    return null;
  }

  /**
   * Retrieves a list of files from the user's Drive folder.
   */
  private FileList executeQueryFiles(String parentFolderId) throws IOException {
    // Matches only text/plain files directly under the folder. Only the first result page is
    // returned, since no page token is followed.
    return driveClient.files().list()
            .setQ("mimeType='text/plain' and '" + parentFolderId + "' in parents")
            .setSpaces("drive")
            .execute();
  }

  /**
   * Retrieves a list of folders from the user's My Drive.
   */
  private FileList executeQueryFolders() throws IOException {
    // No parent filter is applied, so folders anywhere in the Drive match, not only those under
    // root.
    return driveClient.files().list()
            .setQ("mimeType='application/vnd.google-apps.folder'").execute();
  }

  /**
   * Creates a text file in the given Drive folder and returns its file ID.
   */
  public final Task<String> createFile(File filePath, String parentFolderId) {
    Log.i(TAG, "createFile: " + filePath);
    // An IOException thrown inside the callable fails the returned Task instead of propagating
    // here.
    return Tasks.call(executor, () -> executeCreateFile(parentFolderId, filePath));
  }

  /**
   * Creates a folder in the user's My Drive and returns its file ID.
   */
  public final Task<String> createFolder(String folderName) {
    return Tasks.call(executor, () -> executeCreateFolder(folderName));
  }

  /**
   * Retrieves a list of files from the user's Drive folder.
   */
  public final Task<FileList> queryFiles(String parentFolderId) {
    return Tasks.call(executor, () -> executeQueryFiles(parentFolderId));
  }


  /**
   * Downloads a file from Drive and save it on a local file with file path.
   */
  public final Task<Void> downloadFile(File filePath, String fileId) {
    Log.i(TAG, "downloadFile: ");
    return Tasks.call(executor, () -> executeDownloadFile(filePath, fileId));
  }

  /**
   * Replaces a file on Drive by deleting it and uploading a local file under the given name.
   */
  public final Task<String> overwriteFile(
      String fileName,
      String filePath,
      String parentFolderId,
      String fileId) {
    Log.i(TAG, "overwriteFile: ");
    // The file keeps its name but gets a new ID. Callers holding fileId must switch to the
    // returned ID.
    return Tasks.call(executor, () -> {
      // Create a new file with the given name and content.
      com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File()
          .setParents(Collections.singletonList(parentFolderId))
          .setMimeType("text/plain")
          .setName(fileName);
      File localFile = new File(filePath);
      // A missing local file ends the task with a null result rather than a failure, and the
      // Drive file stays.
      if (!localFile.exists()) {
        Log.i(TAG, "File not found: " + localFile);
        return null;
      }
      // Delete the existing file.
      driveClient.files().delete(fileId).execute();
      FileContent content = new FileContent("text/plain", localFile);
      com.google.api.services.drive.model.File createdFile = driveClient.files().create(metadata,
          content).execute();
      return createdFile.getId();
    });
  }

  /**
   * Deletes the file with this ID on the shared executor. The task fails if Drive rejects the ID.
   */
  public final Task<Void> deleteFile(String fileId) {
    return Tasks.call(executor, () -> executeDeleteFile(fileId));
  }

  /**
   * Retrieves a list of folders from the user's My Drive.
   */
  public final Task<FileList> queryFolders() {
    return Tasks.call(executor, () -> executeQueryFolders());
  }
}
