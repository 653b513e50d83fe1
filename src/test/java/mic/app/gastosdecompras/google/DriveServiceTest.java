/*
 * Exercises DriveService against a DriveServer on a local URL: the Drive client's root URL points
 * at it, and each service call returns a Task that the imported await blocks on. One test creates
 * a folder, then uploads, lists and downloads a file and overwrites it from a path that does not
 * exist. The other checks that a deleted id makes later calls fail with HTTP 404.
 */
package mic.app.gastosdecompras.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stub.DriveExample.await;

import com.google.android.gms.tasks.Task;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stub.DriveServer;

@RunWith(RobolectricTestRunner.class)
public class DriveServiceTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private DriveServer server;
  private DriveService service;

  @Before public void setUp() throws Exception {
    server = new DriveServer();
    // A null request initializer sends no credentials; setRootUrl sends every request to the local
    // server.
    service = new DriveService(new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
        .setRootUrl(server.url()).setApplicationName("test").build());
  }

  @After public void tearDown() { server.close(); }

  @Test public void createsListsAndDownloadsAFile() throws Exception {
    String folder = await(service.createFolder("Expenses"));
    File local = tmp.newFile("list.txt");
    Files.writeString(local.toPath(), "milk 1.20\n");
    String id = await(service.createFile(local, folder));
    List<String> names = await(service.queryFiles(folder)).getFiles().stream()
        .map(com.google.api.services.drive.model.File::getName).collect(Collectors.toList());
    assertEquals(List.of("list.txt"), names);
    File copy = new File(tmp.getRoot(), "copy.txt");
    await(service.downloadFile(copy, id));
    assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(copy.toPath()));
    // The local path names a file that was never created, yet the task is expected to complete
    // with null, and the download after it must still succeed.
    assertNull(await(service.overwriteFile("list.txt", new File(tmp.getRoot(), "gone.txt").getPath(), folder, id)));
    await(service.downloadFile(copy, id));
  }

  @Test public void deletedIdFailsTheTask() throws Exception {
    String id = await(service.createFolder("Gone"));
    await(service.deleteFile(id));
    for (Task<?> task : List.of(service.deleteFile(id), service.downloadFile(new File(tmp.getRoot(), "x"), id))) {
      // await is expected to rethrow the task's HttpResponseException; a task that succeeds is
      // turned into a test failure.
      try { await(task); throw new AssertionError("task succeeded"); }
      catch (HttpResponseException e) { assertEquals(404, e.getStatusCode()); }
    }
  }
}
