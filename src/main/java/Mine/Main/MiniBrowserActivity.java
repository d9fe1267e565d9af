/*
 * Hosts one GameView as the screen content and forwards back presses, pause and resume to it.
 * openCamera and pickFromGallery pause the view and start a system activity with request code 2500
 * or 1. onActivityResult routes on that code, re-encodes the returned image as JPEG bytes for
 * GameView.setCameraPicture, and its finally block unpauses the view. A gallery pick also
 * remembers the requesting ContentView so it can be notified once the picture is set.
 */
package Mine.Main;

import app.data.Widget;
import messages.Codes;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import app.ui.canvas.ContentView;
import app.view.GameView;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class MiniBrowserActivity extends Activity {
	private GameView view = null;
    /**
     * Static reference to the most recently created activity, assigned in onCreate; nothing here
     * clears it.
     */
    public static MiniBrowserActivity instance;
    /**
     * Set only by pickFromGallery and read only in the gallery branch of onActivityResult;
     * openCamera leaves it unchanged.
     */
    private ContentView listener = null;

    @Override
    public void onBackPressed () {
    	// While a view exists, back asks the view to exit instead of finishing the activity; the
    	// default behaviour runs only without a view.
    	if(view != null) view.requestExit();
    	else super.onBackPressed();
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // The null check creates the view once per activity object, so a repeated onCreate on the
        // same object reuses it.
        if(view == null) view = new GameView(this);
        setContentView(view);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Relies on onCreate having set view; there is no null check here or in onResume.
    	view.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	view.onResume();
    }

    public final void openCamera(){
        final Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // Paused before starting; if startActivityForResult throws, no result will come to
            // unpause it, so the catch does.
            view.setPaused(true);
            // 2500 is the code onActivityResult matches to take the camera branch.
            startActivityForResult(openCameraIntent, 2500);
        }
        catch (final Exception e) {
            e.printStackTrace();
            view.setPaused(false);
        }
    }
    
    public final void pickFromGallery(ContentView requester) {
        try {
        	// Stored before the activity starts so it is in place when the result arrives.
        	listener = requester;
            view.setPaused(true);
            final Intent pictureActionIntent = new Intent("android.intent.action.PICK", android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            final Intent chooser = Intent.createChooser(pictureActionIntent, "Please, select Gallery");
            // Request code 1 selects the gallery branch in onActivityResult.
            startActivityForResult(chooser, 1);
        }
        catch (final Exception e) {
            e.printStackTrace();
            view.setPaused(false);
        }
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        try {
        	// Path for camera result.
            if (requestCode == 2500) {
                try {
                    // A null intent, null extras or a missing bitmap raises a
                    // NullPointerException, which the catch below absorbs, leaving the picture
                    // unset.
                    final Bitmap photo = (Bitmap)intent.getExtras().get("data");
                    final ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Re-encoded as JPEG at quality 100 before it is handed on, so the picture bytes
                    // are always JPEG whatever the source format.
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    GameView.setCameraPicture(out.toByteArray());
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // Returning here still runs the finally block, so the view is unpaused.
                return;
            }
            
            // Path for gallery result.
            if (requestCode == 1) {
                try {
                    // Reads the file path from the _data column of the chosen content URI; only
                    // the first row is used.
                    final Cursor cursor = this.managedQuery(intent.getData(), new String[] {"_data" }, null, null, null);
                    final int dataColumn = cursor.getColumnIndexOrThrow("_data");
                    cursor.moveToFirst();
                    final String path = cursor.getString(dataColumn);
                    final File imageFile = new File(path);
                    // A missing file returns early without setting the picture and without notifying
                    // the listener; the finally block still unpauses.
                    if (!imageFile.exists()) {
                        return;
                    }
                    // If decoding fails and returns null, compress throws a NullPointerException,
                    // which the catch below absorbs.
                    final Bitmap picture = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    picture.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    GameView.setCameraPicture(baos.toByteArray());
                    
                    // The listener is told only after the picture has been set.
                    Widget widget = new Widget(Codes.codeThis, Codes.codeChange, null);
                    // Notifies the ContentView stored by pickFromGallery; a null listener ends in
                    // the NullPointerException catch after the picture is already set.
                    listener.handle(widget);
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        finally {
        	// Runs for every request code, including unknown ones, so any result leaves the view
        	// unpaused.
        	view.setPaused(false);
        }
    }
}
