// The README's runnable example: DriveService against DriveServer, the local Drive stand-in.
// Run: mvn -q test -Dtest=DriveExample -Dsurefire.failIfNoSpecifiedTests=false
package stub;

import com.google.android.gms.tasks.Task;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import mic.app.gastosdecompras.google.DriveService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DriveExample {

  /** Waits for a Task by polling: Tasks.await refuses Robolectric's main thread. */
  public static <T> T await(Task<T> task) throws Exception {
    while (!task.isComplete()) Thread.sleep(10);
    // Unlike Tasks.await, which wraps a failure in an ExecutionException, this rethrows the task's
    // own exception unwrapped.
    if (!task.isSuccessful()) throw task.getException();
    return task.getResult();
  }

  @Test
  public void main() throws Exception {
    try (DriveServer server = new DriveServer()) {
      Drive drive = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
          .setRootUrl(server.url())
          .setApplicationName("DriveExample")
          .build();
      DriveService service = new DriveService(drive);
      Path dir = Files.createTempDirectory("drive-example");
      java.io.File groceries = Files.writeString(dir.resolve("groceries.txt"), "milk 1.20\nbread 0.90\n").toFile();
      java.io.File fuel = Files.writeString(dir.resolve("fuel.txt"), "fuel 40.00\n").toFile();
      java.io.File other = Files.writeString(dir.resolve("old.txt"), "2019\n").toFile();

      String folder = await(service.createFolder("Expenses"));
      String archive = await(service.createFolder("Archive"));
      System.out.println("createFolder -> " + folder + " (and " + archive + ")");
      String groceriesId = await(service.createFile(groceries, folder));
      String fuelId = await(service.createFile(fuel, folder));
      await(service.createFile(other, archive));
      System.out.println("createFile -> " + groceriesId + ", " + fuelId);
      print("queryFiles(" + folder + ")", await(service.queryFiles(folder)));
      print("queryFolders()", await(service.queryFolders()));

      java.io.File copy = dir.resolve("download.txt").toFile();
      await(service.downloadFile(copy, groceriesId));
      System.out.println("downloadFile -> same bytes as groceries.txt: "
          + Arrays.equals(Files.readAllBytes(copy.toPath()), Files.readAllBytes(groceries.toPath())));

      Files.writeString(fuel.toPath(), "fuel 55.50\n");
      String newFuelId = await(service.overwriteFile("fuel.txt", fuel.getPath(), folder, fuelId));
      await(service.downloadFile(copy, newFuelId));
      System.out.println("overwriteFile -> new id " + newFuelId + ", content: " + Files.readString(copy.toPath()).trim());

      await(service.deleteFile(groceriesId));
      print("after deleteFile(" + groceriesId + ")", await(service.queryFiles(folder)));

      String missing = await(service.overwriteFile("fuel.txt", dir.resolve("missing.txt").toString(), folder, newFuelId));
      System.out.println("overwriteFile with a missing local file -> id " + missing);
      print("after it (the old file stays)", await(service.queryFiles(folder)));
    }
  }

  private static void print(String label, FileList list) {
    System.out.println(label + " ->");
    for (File f : list.getFiles()) System.out.println("  " + f.getId() + "  " + f.getName() + "  " + f.getMimeType());
  }
}
