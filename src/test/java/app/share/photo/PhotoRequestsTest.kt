package app.share.photo

import android.net.Uri
import android.os.ParcelFileDescriptor
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoRequestsTest {
    /**
     * Asserts the path and method shared by every accepted Uri, then returns the file parameter;
     * the !! fails the test if it is absent.
     */
    private fun file(r: GraphRequest): GraphRequest.ParcelableResourceWithMimeType<*> {
        assertEquals("me/staging_resources", r.graphPath)
        assertEquals(HttpMethod.POST, r.httpMethod)
        return r.parameters.getParcelable("file")!!
    }

    @Test
    fun fileAndContentUrisBuildAStagingUpload() {
        val photo = File.createTempFile("photo", ".png")
        // For a file Uri the resource is a ParcelFileDescriptor, and the temp file's .png suffix
        // matches image/png.
        val fromFile = file(PhotoRequests.createPhotoRequestFromUri(null, Uri.fromFile(photo), null))
        assertEquals("image/png", fromFile.mimeType)
        assertTrue(fromFile.resource is ParcelFileDescriptor)
        val content = Uri.parse("content://media/external/images/1")
        // A content Uri is carried as the Uri itself.
        assertEquals(content, file(PhotoRequests.createPhotoRequestFromUri(null, content, null)).resource)
    }

    @Test
    fun otherUrisAreRejected() {
        val e = runCatching { PhotoRequests.createPhotoRequestFromUri(null, Uri.parse("http://x/y.png"), null) }
            .exceptionOrNull()
        assertTrue(e is FacebookException)
        assertEquals("The image Uri must be either a file:// or content:// Uri", e!!.message)
    }
}
