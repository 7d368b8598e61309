package app.async;

/**
 * JsonAsyncTask that clears the json held by its source.
 */
public class ClearJsonTask extends JsonAsyncTask {

//region Constructors
    public ClearJsonTask(JsonSource source) { super(source); }
//endregion

//region AsyncTask Methods
    @Override
    protected String doInBackground(Object... arg) {
        // Clears the stored json. The null result still reaches onPostExecute, so a waiting queue
        // moves on.
        source.setJson(null);
        return null;
    }
//endregion
}
