package app.share.photo

import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.internal.Utility
import java.io.File
import java.io.FileNotFoundException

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
        accessToken: AccessToken?, imageUri: Uri,
        callback: GraphRequest.Callback?
    ): GraphRequest {
        // A file URI without a path is not a content URI, so it is rejected below.
        val path: String? = imageUri.path
        if (Utility.isFileUri(imageUri) && (path != null)) {
            return createPhotoRequestFromFile(
                accessToken, File(path),
                callback
            )
        } else if (!Utility.isContentUri(imageUri)) {
            // Only content URIs get past this point.
            throw FacebookException("The image Uri must be either a file:// or content:// Uri")
        }
        // The MIME type is always image/png, whatever the image really is.
        val attachment: GraphRequest.ParcelableResourceWithMimeType<Uri> =
            GraphRequest.ParcelableResourceWithMimeType(
                imageUri,
                "image/png"
            )
        // Capacity 1 fits the single "file" parameter.
        val parameters: Bundle = Bundle(1)
        parameters.putParcelable("file", attachment)
        return GraphRequest(
            accessToken,
            "me/staging_resources",
            parameters,
            HttpMethod.POST,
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
        accessToken: AccessToken?, file: File?,
        callback: GraphRequest.Callback?
    ): GraphRequest {
        val attachment: GraphRequest.ParcelableResourceWithMimeType<ParcelFileDescriptor> =
            GraphRequest.ParcelableResourceWithMimeType(
                ParcelFileDescriptor.open(
                    file,
                    ParcelFileDescriptor.MODE_READ_ONLY
                ), "image/png"
            )
        val parameters: Bundle = Bundle(1)
        parameters.putParcelable("file", attachment)
        return  GraphRequest(
            accessToken,
            "me/staging_resources",
            parameters,
            HttpMethod.POST,
            callback
        )
    }
}
