// Stands in for the backend's file center: multipart image upload and image download by name.
package backend;

import static backend.Backend.ok;

import com.google.gson.JsonObject;

import java.util.Map;

/** file/FileCenter!uploadImage2.zk and file/FileCenter!showImage2.zk. */
public final class FileEndpoints {
    private FileEndpoints() {
    }

    public static void register(Backend b) {
        // one "<part name>":"<stored name>" per file part
        b.on("file/FileCenter!uploadImage2.zk", c -> {
            JsonObject json = ok();
            for (Map.Entry<String, Backend.Upload> part : c.files.entrySet()) {
                Backend.Upload upload = part.getValue();
                json.addProperty(part.getKey(), b.putImage(upload.fileName, upload.contentType, upload.bytes));
            }
            return json;
        });

        b.on("file/FileCenter!showImage2.zk", c -> {
            String name = c.param("name", "");
            Backend.Upload image = b.images.get(name);
            if (image == null) {
                return null;
            }
            String type = image.contentType;
            return new Backend.Raw(image.bytes, type == null || type.startsWith("application/octet")
                    ? Backend.guessType(name) : type);
        });
    }
}
