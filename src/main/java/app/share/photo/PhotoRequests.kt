package app.share.photo

import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import com.facebook.internal.Utility
import java.io.File
import java.io.FileNotFoundException
import q1.f0_2
import q1.o_2

object PhotoRequests {
    /**
     * Create a request used to upload a photo to the staging resources area.
     *
     * @param accessToken the token the request is sent with
     * @param imageUri    with the URI for the photo to stage
     * @param callback    the callback to use for the returned request
     * @return the request to upload the photo
     */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun createPhotoRequestFromUri(
        accessToken: q1.a_2?, imageUri: Uri,
        callback: f0_2.b_2?
    ): f0_2 {
        // Despite its name, this holds the URI path. A file URI without a path is not a content
        // URI, so it is rejected below.
        val scheme: String? = imageUri.path
        if (Utility.isFileUri(imageUri) && (scheme != null)) {
            return createPhotoRequestFromFile(
                accessToken, File(scheme),
                callback
            )
        } else if (!Utility.isContentUri(imageUri)) {
            // Only content URIs get past this point.
            throw o_2("The image Uri must be either a file:// or content:// Uri")
        }
        // The MIME type is always image/png, whatever the image really is.
        val attachment: f0_2.g_2<Uri> =
            f0_2.g_2(
                imageUri,
                "image/png"
            )
        // Capacity 1 fits the single "file" parameter.
        val parameters: Bundle = Bundle(1)
        parameters.putParcelable("file", attachment)
        return f0_2(
            accessToken,
            "me/staging_resources",
            parameters,
            q1.l0_2.POST,
            callback
        )
    }

    /**
     * Create a request used to upload a photo to the staging resources area.
     *
     * @param accessToken the token the request is sent with
     * @param file        the photo file to stage
     * @param callback    the callback to use for the returned request
     * @return the request to upload the photo
     */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun createPhotoRequestFromFile(
        accessToken: q1.a_2?, file: File?,
        callback: f0_2.b_2?
    ): f0_2 {
        val attachment: f0_2.g_2<ParcelFileDescriptor> =
            f0_2.g_2(
                ParcelFileDescriptor.open(
                    file,
                    ParcelFileDescriptor.MODE_READ_ONLY
                ), "image/png"
            )
        val parameters: Bundle = Bundle(1)
        parameters.putParcelable("file", attachment)
        return  f0_2(
            accessToken,
            "me/staging_resources",
            parameters,
            q1.l0_2.POST,
            callback
        )
    }
}
