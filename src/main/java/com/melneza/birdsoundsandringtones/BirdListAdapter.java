/*
 * Shows each sound asset under "mymp3" as a list row with a name, a picture, a play button and a
 * settings button. Play stops and releases the current MediaPlayer before opening the chosen
 * asset, so only one sound plays at a time. The settings button stores the row's file in
 * fileNameSelected and then opens a dialog whose buttons apply that file as the ringtone,
 * notification or alarm sound. The route depends on the SDK level: from Q on, the asset's bytes
 * are written into a new media store row; below Q, the asset is first copied to a folder on
 * external storage and that path is registered. fileNameSelected and setTonesDialog are shared by
 * the click handlers and the helpers, so each must be set before the code that reads it runs.
 */
package com.melneza.birdsoundsandringtones;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ListView adapter whose row count is the number of assets found in "mymp3" when it was built.
 */
public class BirdListAdapter extends BaseAdapter {
    /**
     * Supplies the assets, resources, the list view (birdList), the permission checks and the ad
     * call used below.
     */
    MainActivity mainActivity;
    /**
     * Asset names in the order list() returned them; index i is drawn with birdPicList[i]. It
     * stays null if listing throws.
     */
    String[] filelist;
    /**
     * The asset picked by the last play or settings click; the dialog handlers and every set-tone
     * helper read it, so it must be set before showSetTonesDialog.
     */
    String fileNameSelected;
    /**
     * Row index of the last clicked button, looked up from the list view at click time.
     */
    int pos;
    /**
     * Set to the position of the row most recently bound in getView.
     */
    int posGlobal;
    /**
     * Holder of the row bound last; it changes on every bind, so click handlers get their own
     * row's holder from the button's tag instead.
     */
    ViewHolder viewHolder;
    /**
     * Replaced with a new dialog on each showSetTonesDialog call; dismissals act on whichever
     * dialog it holds at that moment.
     */
    Dialog setTonesDialog;
    /**
     * Loaded once in the constructor and applied to the name of each newly inflated row.
     */
    Typeface face;
    /**
     * Replaced by a fresh player on every Play call.
     */
    MediaPlayer mediaPlayer;
    /**
     * Read as birdPicList[position] for the row of filelist[position], so the order must match the
     * asset listing and the 55 entries must cover every asset; a shorter array makes getView throw
     * ArrayIndexOutOfBoundsException.
     */
    int[] birdPicList ={R.drawable.alberts_towhee,R.drawable.asian_koel,R.drawable.bald_eagle,
                        R.drawable.bar_tailed_godwit,R.drawable.barred_owl,R.drawable.bendire_thrasher,
                        R.drawable.black_rail,R.drawable.blackbird,R.drawable.blue_grey_tanager,
                        R.drawable.blue_jay,R.drawable.bullfinch,R.drawable.canary,
                        R.drawable.chickadee,R.drawable.chiffchaff,R.drawable.chuck_will_widow,
                        R.drawable.common_cuckoo,R.drawable.commom_loon,R.drawable.crow,R.drawable.dove,
                        R.drawable.falcon,R.drawable.fish_eagle,R.drawable.flamingo,R.drawable.goldfinch,
                        R.drawable.great_blue_heron,R.drawable.great_tit,R.drawable.green_woodpecker,
                        R.drawable.greenshank,R.drawable.hadada_ibis,R.drawable.hawk,
                        R.drawable.house_sparrow,R.drawable.hummingbird,R.drawable.killdeer,
                        R.drawable.kookaburra,R.drawable.macaw_parrot,R.drawable.mallard_duck,
                        R.drawable.nightingale,R.drawable.northern_cardinal,R.drawable.nothern_mocking_bird,
                        R.drawable.osprey,R.drawable.ostrich,R.drawable.peacock,R.drawable.red_breasted_nuthatch,
                        R.drawable.red_wattled_lapwing,R.drawable.red_whiskered_bulbul,R.drawable.robin,
                        R.drawable.rooster,R.drawable.rose_breasted_grosbeak,R.drawable.seagull,
                        R.drawable.snowy_owl,R.drawable.tickells_blue_flycatcher,R.drawable.tufted_titmouse,
                        R.drawable.turkey,R.drawable.wattlebird,R.drawable.winter_wren,R.drawable.wood_thrush};

    /**
     * Lists the assets, creates an idle player so that the first Play has something to stop and
     * release, and loads the row font.
     */
    public BirdListAdapter(MainActivity mainActivity){
        this.mainActivity =mainActivity;
        try {
            // If this throws, the stack trace is printed and filelist stays null, so getCount
            // would throw a NullPointerException.
            filelist = mainActivity.getAssets().list("mymp3");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Play starts with stop() and release() on this instance, so it must exist before the
        // first click.
        mediaPlayer = new MediaPlayer();
        face = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/Sansation-Regular.ttf");
    }

    @Override
    public int getCount() {
        // One row per asset; birdPicList must be at least this long.
        return filelist.length;
    }

    @Override
    public Object getItem(int position) {
        return filelist[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't be used to tell rows apart.
        return 0;
    }

    /**
     * Inflates a row only when the list has none to recycle, binds the name and picture for
     * position, and sets fresh click listeners on the play and settings buttons.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Loaded on each bind so that the play listener created below can capture it.
        final Animation animScale = AnimationUtils.loadAnimation(mainActivity, R.anim.zoom);

        // Overwritten on every bind, so it holds the last bound position, not the clicked one.
        posGlobal = position;
        // A recycled row keeps its holder as its tag, which spares the findViewById calls.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(mainActivity, R.layout.bird_list_row, null);
            viewHolder.birdName =convertView.findViewById(R.id.birdName);
            viewHolder.birdName.setTypeface(face);
            viewHolder.birdPic =convertView.findViewById(R.id.birdPic);
            viewHolder.birdPlay =convertView.findViewById(R.id.birdPlay);
            viewHolder.birdSetting =convertView.findViewById(R.id.birdSettings);
            // The play button holds its own row's holder, so its click can animate that row even
            // after the viewHolder field points at another row.
            viewHolder.birdPlay.setTag(viewHolder);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String filename =filelist[position];
        // strip the file extension for the displayed name
        String[] arr1 = filename.split("\\.(?=[^\\.]+$)");
        // The split happens only at the last dot, for example "blue jay.mp3" gives "blue jay" and
        // "a.b.mp3" gives "a.b"; a name without a dot is shown whole.
        viewHolder.birdName.setText(arr1[0]);
        viewHolder.birdPic.setImageDrawable(mainActivity.getResources().getDrawable(birdPicList[position]));

        // Setting a listener on a recycled row's button replaces the one set for the row's earlier
        // position.
        viewHolder.birdPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up from the button's parent row when the click happens,
                // because this row may have been recycled for another position since it was bound.
                pos = mainActivity.birdList.getPositionForView((View) v.getParent());
                fileNameSelected = filelist[pos];
                Play(fileNameSelected);
                ((ViewHolder)v.getTag()).birdPlay.startAnimation(animScale);
                // The ad call is made after every play click, once playback has started.
                mainActivity.showIntersAdBir();
            }
        });

        viewHolder.birdSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lookup as for play; the result is also kept in pos and fileNameSelected for
                // the dialog.
                pos = mainActivity.birdList.getPositionForView((View) v.getParent());
                fileNameSelected = filelist[pos];
                Log.e("filetest",fileNameSelected);
                // The dialog's handlers read fileNameSelected, which is set on the line above.
                showSetTonesDialog();
            }
        });
        return convertView;
    }

    /**
     * Plays the asset "mymp3/" + file from its start, after stopping and releasing the previous
     * player, so a second click cuts off the first sound.
     */
    public void Play(String file) {
        // The old player is stopped and released before a new one is created; its resources are
        // not reused.
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        try {
            // openFd throws IOException for a compressed asset; the catch below prints it and the
            // new player stays unprepared, so nothing plays.
            AssetFileDescriptor descriptor = mainActivity.getAssets().openFd("mymp3/" + file);
            // The asset lives inside the package file, so the start offset tells the player where
            // it begins within that file.
            long start = descriptor.getStartOffset();
            // setDataSource takes the asset's length as its third argument, not an end offset.
            long length = descriptor.getLength();

            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), start, length);
            // The player keeps its own copy of the descriptor, so this one is closed here.
            descriptor.close();
            // prepare() is synchronous and runs on the calling thread, which is the UI thread for
            // click handlers.
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ensures the copy folder exists, builds and shows a new dialog, and binds its four buttons.
     * Each tone button applies fileNameSelected by a route chosen by SDK level.
     */
    public void showSetTonesDialog(){
        // Only the branches below Q use this folder; saveFileToSdCard returns a path rebuilt from
        // this same string.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Bird Sound & Ringtones/");
        if(!file.exists()){
            // The mkdirs result is not checked; if the folder can't be made, the FileOutputStream
            // in saveFileToSdCard throws and the click handler shows its failure toast.
            file.mkdirs();
        }
        setTonesDialog = new Dialog(mainActivity);
        setTonesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTonesDialog.getWindow().setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.buttonborders1));
        setTonesDialog.setContentView(R.layout.set_tones_dialog);
        // The slide animation is set before show() so that it applies when the dialog opens.
        setTonesDialog.getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnimation;
        setTonesDialog.show();
        Button ringTone =setTonesDialog.findViewById(R.id.ringTone);
        Button notificationTone =setTonesDialog.findViewById(R.id.notificationTone);
        Button alarmTone =setTonesDialog.findViewById(R.id.alarmTone);
        Button shareApp =setTonesDialog.findViewById(R.id.shareApp);

        TextView chhoseOption =setTonesDialog.findViewById(R.id.chhoseOption);
        // This local font shadows the field face, and its copy is loaded anew for each dialog.
        Typeface face = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/Sansation-Regular.ttf");
        chhoseOption.setTypeface(face, Typeface.BOLD);

        // Q and later write bytes into a new media store row, M through P copy the asset and
        // register its path, and older levels do the same copy without runtime checks.
        ringTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                    // Both checks must pass; if either fails, nothing happens: no toast, no
                    // dismissal and no permission request.
                    if (mainActivity.checkPermission2() && Settings.System.canWrite(mainActivity.getApplicationContext())) {
                        try {
                            // The whole asset is read into memory and handed to
                            // SetAsRingtoneOrNotification2, which writes it into the new row.
                            byte[] soundBytes = readSoundBytes(fileNameSelected);
                            Log.e("filepathget ", String.valueOf(soundBytes.length));
                            // An empty byte array or a failed write sets no tone, so the catch
                            // below reports it and the dialog stays open.
                            if (soundBytes.length==0 || !SetAsRingtoneOrNotification2(soundBytes, RingtoneManager.TYPE_RINGTONE)) {
                                throw new IOException("Sound not applied");
                            }
                            // Reached only when the bytes are non-empty and the helper returned
                            // true.
                            toastMsg();
                            // The dialog closes 200 ms later through a posted runnable, not right
                            // away.
                            dialogdismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mainActivity, "Ringtone sound couldn't be Set.", Toast.LENGTH_LONG).show();
                        }
                    }
                }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // M through P: a missing permission leads to requestPermission, but if
                    // write-settings access is missing, nothing happens.
                    if (mainActivity.checkPermission()) {

                        if (Settings.System.canWrite(mainActivity.getApplicationContext())) {
                            try {
                                // The asset is copied to the folder first, and then its path is
                                // registered with the media store.
                                String filePath = saveFileToSdCard(file, fileNameSelected);
                                if (filePath.length()!=0) {
                                    SetAsRingtoneOrNotification(filePath, RingtoneManager.TYPE_RINGTONE);
                                }
                                // The success toast appears whenever no exception is thrown; the
                                // helper's boolean result is not checked here.
                                toastMsg();
                                dialogdismiss();
                            } catch (Exception e) {
                                Toast.makeText(mainActivity, "Ringtone sound couldn't be Set.", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        mainActivity.requestPermission();
                    }
                }else{
                    // Below M no runtime permission is checked; the copy and setFileAsRingtone run
                    // directly.
                    try {
                        String filePath = saveFileToSdCard(file, fileNameSelected);
                        if (filePath.length()!=0) {
                            setFileAsRingtone(filePath);
                        }
                        toastMsg();
                        dialogdismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mainActivity, "Ringtone sound couldn't be Set.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Same three-way SDK split as the ringtone button, applied to the notification sound.
        notificationTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                    if (mainActivity.checkPermission2() && Settings.System.canWrite(mainActivity.getApplicationContext())) {
                        try {
                            byte[] soundBytes = readSoundBytes(fileNameSelected);
                            Log.e("filepathget ", String.valueOf(soundBytes.length));
                            if (soundBytes.length==0 || !SetAsRingtoneOrNotification2(soundBytes, RingtoneManager.TYPE_NOTIFICATION)) {
                                throw new IOException("Sound not applied");
                            }
                            toastMsg();
                            // A second long toast is queued after toastMsg's centred one, so two
                            // success messages show in turn on this path.
                            Toast.makeText(mainActivity, "Sound is applied successfully.", Toast.LENGTH_LONG).show();
                            dialogdismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mainActivity, "Notification sound couldn't be Set.", Toast.LENGTH_LONG).show();
                        }
                    }

                } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A missing permission leads to a request; missing write-settings access makes
                    // the click do nothing.
                    if (mainActivity.checkPermission()) {
                        if (Settings.System.canWrite(mainActivity.getApplicationContext())) {
                            try {
                                String filePath = saveFileToSdCard(file, fileNameSelected);
                                if (filePath.length()!=0) {
                                    SetAsRingtoneOrNotification(filePath, RingtoneManager.TYPE_NOTIFICATION);
                                }
                                toastMsg();
                                dialogdismiss();
                            } catch (Exception e) {
                                Toast.makeText(mainActivity, "Notification sound couldn't be Set.", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        mainActivity.requestPermission();
                    }
                }else{
                    try {
                        // Below M the copy is registered by setFileAsNotificationTone, which also
                        // sets the ringtone and alarm flags on the row.
                        String filePath = saveFileToSdCard(file, fileNameSelected);
                        if (filePath.length()!=0) {
                            setFileAsNotificationTone(filePath);
                        }
                        toastMsg();
                        dialogdismiss();
                    } catch (Exception e) {
                        Toast.makeText(mainActivity, "Notification sound couldn't be Set.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Same three-way SDK split again, applied to the alarm sound.
        alarmTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                    if (mainActivity.checkPermission2() && Settings.System.canWrite(mainActivity.getApplicationContext())) {
                        try {
                            byte[] soundBytes = readSoundBytes(fileNameSelected);
                            Log.e("filepathget ", String.valueOf(soundBytes.length));
                            // An empty asset or a false result from the helper is turned into an
                            // IOException, so the failure toast shows.
                            if (soundBytes.length==0 || !SetAsRingtoneOrNotification2(soundBytes, RingtoneManager.TYPE_ALARM)) {
                                throw new IOException("Sound not applied");
                            }
                            toastMsg();
                            dialogdismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mainActivity, "Alarm sound couldn't be Set.", Toast.LENGTH_LONG).show();
                        }
                    }

                } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Same permission handling as in the other two buttons.
                    if (mainActivity.checkPermission()) {
                        if (Settings.System.canWrite(mainActivity.getApplicationContext())) {
                            try {
                                String filePath = saveFileToSdCard(file, fileNameSelected);
                                if (filePath.length()!=0) {
                                    SetAsRingtoneOrNotification(filePath, RingtoneManager.TYPE_ALARM);
                                }
                                toastMsg();
                                dialogdismiss();
                            } catch (Exception e) {
                                Toast.makeText(mainActivity, "Alarm sound couldn't be Set.", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        mainActivity.requestPermission();
                    }
                }else{
                    try {
                        // Below M the copy is registered by setFileAsAlarmTone.
                        String filePath = saveFileToSdCard(file, fileNameSelected);
                        if (filePath.length()!=0) {
                            setFileAsAlarmTone(filePath);
                        }
                        toastMsg();
                        dialogdismiss();
                    } catch (Exception e) {
                        Toast.makeText(mainActivity, "Alarm sound couldn't be Set.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Sharing closes the dialog right away, not through the delayed dialogdismiss.
        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTextUrl();
                setTonesDialog.dismiss();
            }
        });
    }

    /**
     * Copies the asset into "file" and returns the path of the copy. The returned path is rebuilt
     * from the external storage root, not from "file", so callers must pass that same folder. Read
     * and write failures are thrown to the caller, which then reports that no tone was set.
     */
    public String saveFileToSdCard(File file, String fileName) throws IOException {

        InputStream myInput = null;
        try {
            // If opening fails, the trace is printed and myInput stays null; the next try then
            // throws a NullPointerException to the caller.
            myInput = mainActivity.getAssets().open("mymp3/"+fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] buffer = null;
        try {
            // The buffer is sized from available() and filled by a single read call.
            int size = myInput.available();
            buffer = new byte[size];
            myInput.read(buffer);
        } finally {
            myInput.close();
        }

        // The copy takes the asset's name, and FileOutputStream truncates an existing copy, so
        // applying the same sound again overwrites it.
        File file1 =new File(file, fileName);

        OutputStream write =new FileOutputStream(file1);
        try {
            write.write(buffer);
            write.flush();
        } finally {
            write.close();
        }
        // For fileName "robin.mp3" this yields the external storage root followed by "/Bird Sound
        // & Ringtones/robin.mp3".
        return Environment.getExternalStorageDirectory().toString()+"/Bird Sound & Ringtones/"+fileName;
    }

    /**
     * Returns the whole asset as bytes for the Q+ path. If opening fails, myInput stays null and
     * the NullPointerException escapes to the caller's catch, as does a failed read.
     */
    public byte[] readSoundBytes(String fileName) throws IOException {

        InputStream myInput = null;
        try {
            // A failed open is only printed here; the null stream is dereferenced below.
            myInput = mainActivity.getAssets().open("mymp3/"+fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] buffer = null;
        try {
            // A zero-length asset gives an empty array, which each Q button treats as a failure.
            int size = myInput.available();
            buffer = new byte[size];
            myInput.read(buffer);
        } finally {
            myInput.close();
        }
        return buffer;
    }

    /**
     * Registers the copied file's path as a media row with all three tone flags set, after
     * deleting earlier rows with the same path, and makes the new row the default notification
     * sound.
     */
    public void setFileAsNotificationTone(String filePath) {
        File k = new File(filePath);
        // arr[0] is the selected name without its last extension, for example "robin.mp3" gives
        // "robin".
        String[] arr = fileNameSelected.split("\\.(?=[^\\.]+$)");

        // Add the file to the media store.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, arr[0]);
        // SIZE and DURATION are fixed numbers, not measured from the file.
        values.put(MediaStore.MediaColumns.SIZE, 215454);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.DURATION, 230);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Log.i("test1", "the absolute path of the file is :" + k.getAbsolutePath());
        //get actual uri from the file path
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
        //delete all old entries of it to refresh it.
        mainActivity.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
        // The same path-based content uri is used for the delete and the insert, so the delete
        // reaches the rows this insert would duplicate.
        Uri newUri = mainActivity.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath()), values);
        Log.i("test2", "the ringtone uri is :" + newUri);
        // newUri is passed on unchecked.
        RingtoneManager.setActualDefaultRingtoneUri(mainActivity, RingtoneManager.TYPE_NOTIFICATION, newUri);
    }

    /**
     * Inserts a row without a DATA path, writes the file's bytes into it through its output stream
     * and sets it as the default ringtone.
     */
    public void setAsRingtone(String filePath) {

        // k is only measured and read here; the new row gets no DATA path, so the data reaches it
        // through the output stream.
        File k = new File(filePath);
        String[] arr = fileNameSelected.split("\\.(?=[^\\.]+$)");
        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.TITLE, arr[0]);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        // Unlike the other helpers, the size here comes from the file itself.
        values.put(MediaStore.MediaColumns.SIZE, k.length());
        values.put(MediaStore.Audio.Media.ARTIST, R.string.app_name);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        //get actual uri from the file path
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
        //delete all old entries of it to refresh it.
        mainActivity.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
        // The row goes into the external audio table, whatever the file's path.
        Uri newUri = mainActivity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        try {
            OutputStream outputStream = mainActivity.getContentResolver().openOutputStream(newUri);
            if (outputStream != null) {
                // readFully fills exactly k.length() bytes or throws; any exception in this block
                // is swallowed and the default is still set below.
                byte[] bytes = new byte[(int) k.length()];
                DataInputStream input = new DataInputStream(new FileInputStream(k));
                input.readFully(bytes);
                input.close();
                outputStream.write(bytes);
                outputStream.close();
            }
        } catch (Exception ignored) {
        }
        /*sets default ringtone sound*/
        RingtoneUtils.setRingtone(mainActivity, newUri, RingtoneManager.TYPE_RINGTONE);
    }

    /**
     * Used from M through P, it registers the copied file under its path with only the flag for
     * RINGTONE_TYPE set, and makes it that type's default. It returns true on every path that does
     * not throw.
     */
    private boolean SetAsRingtoneOrNotification(String newfilePath, int RINGTONE_TYPE) {
        File k = new File(newfilePath);
        // arr[0] becomes the display name, while TITLE below keeps the full file name with its
        // extension.
        String[] arr = fileNameSelected.split("\\.(?=[^\\.]+$)");

        Log.e("checkva",arr[0]+" "+k.getName());

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, k.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, arr[0]);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.MediaColumns.SIZE, 215454);
        values.put(MediaStore.Audio.Media.DURATION, 230);
        // A type other than the three listed sets no flag, but the row is still inserted and made
        // the default for that type.
        if (RingtoneManager.TYPE_RINGTONE==RINGTONE_TYPE) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        } else if(RingtoneManager.TYPE_NOTIFICATION==RINGTONE_TYPE) {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        } else if(RingtoneManager.TYPE_ALARM==RINGTONE_TYPE) {
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
        }
        // DATA ties the row to the copied file, which is also what the delete below matches on.
        values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());

        //get actual uri from the file path
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
        //delete all old entries of it to refresh it.
        mainActivity.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});

        // For a path under the external storage root, as saveFileToSdCard builds it,
        // getContentUriForPath gives the external audio table.
        Uri newUri = mainActivity.getContentResolver().insert(uri, values);
        RingtoneManager.setActualDefaultRingtoneUri(
                mainActivity,
                RINGTONE_TYPE,
                newUri
        );
        // No failure is reported through this value; errors reach the caller only as exceptions.
        return true;
    }

    /**
     * Used from Q on: it inserts a row without a path, writes soundBytes into it, makes it the
     * default for RINGTONE_TYPE, and then removes older rows of the same title and type. It
     * returns false only when the write stage fails.
     */
    private boolean SetAsRingtoneOrNotification2(byte[] soundBytes, int RINGTONE_TYPE) {
        String[] arr = fileNameSelected.split("\\.(?=[^\\.]+$)");
        Log.e("checkva",arr[0]+" ");
        ContentValues values = new ContentValues();
        // TITLE holds the full file name with its extension; the cleanup delete at the end matches
        // on this exact value.
        values.put(MediaStore.MediaColumns.TITLE, fileNameSelected);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, arr[0]);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        // The same fixed SIZE and DURATION as the other helpers, not taken from soundBytes.length.
        values.put(MediaStore.MediaColumns.SIZE, 215454);
        values.put(MediaStore.Audio.Media.DURATION, 230);
        if (RingtoneManager.TYPE_RINGTONE==RINGTONE_TYPE) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        } else if(RingtoneManager.TYPE_NOTIFICATION==RINGTONE_TYPE) {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        } else if(RingtoneManager.TYPE_ALARM==RINGTONE_TYPE) {
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
        }

        // The row exists before any bytes are written; the catch below deletes it if writing
        // fails.
        Uri newUri =mainActivity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        // write the sound bytes into the new media store entry
        try {
            // A null newUri or null stream, or a failed write, lands in the outer catch, which
            // removes the new entry and returns false before any default is changed.
            OutputStream outputStream = mainActivity.getContentResolver().openOutputStream(newUri);
            try {
                // The stream is closed here and again in the finally block, which runs on success
                // too.
                outputStream.write(soundBytes);
                outputStream.close();
               outputStream.flush();
            } catch (IOException exception) {
                if (outputStream != null) {
                    outputStream.close();
                }
                throw exception;
            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (Exception ignored) {
            if (newUri != null) {
                mainActivity.getContentResolver().delete(newUri, null, null);
            }
            return false;
        }
        // Reached only after a successful write, so a failed write never changes the default.
        RingtoneManager.setActualDefaultRingtoneUri(
                mainActivity,
                RINGTONE_TYPE,
                newUri
        );
        // Earlier entries of this sound for the same type are removed, so repeated applies leave
        // one. Entries for another type stay, as they may still be that type's default.
        String typeColumn = RingtoneManager.TYPE_RINGTONE==RINGTONE_TYPE ? MediaStore.Audio.Media.IS_RINGTONE
                : RingtoneManager.TYPE_NOTIFICATION==RINGTONE_TYPE ? MediaStore.Audio.Media.IS_NOTIFICATION
                : MediaStore.Audio.Media.IS_ALARM;
        // For example, if "robin.mp3" was applied as ringtone before and the new row's uri ends in
        // "42", getLastPathSegment gives "42" and rows titled "robin.mp3" with IS_RINGTONE=1 and
        // _ID other than 42 are deleted, which leaves one.
        mainActivity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.MediaColumns.TITLE + "=? AND " + typeColumn + "=1 AND " + MediaStore.MediaColumns._ID + "!=?",
                new String[]{fileNameSelected, newUri.getLastPathSegment()});
        // Returned after the cleanup delete, whose row count is not used.
        return true;
    }

    /**
     * Used below M: like setFileAsNotificationTone, it sets all three flags on the row, but it
     * makes the new row the default ringtone.
     */
    public void setFileAsRingtone(String filePath) {
        File k = new File(filePath);
        String[] arr = fileNameSelected.split("\\.(?=[^\\.]+$)");
        // Add the file to the media store.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, arr[0]);
        values.put(MediaStore.MediaColumns.SIZE, 215454);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.DURATION, 230);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Log.i("test1", "the absolute path of the file is :" + k.getAbsolutePath());

        //get actual uri from the file path
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

        //delete all old entries of it to refresh it.
        mainActivity.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});

        Uri newUri = mainActivity.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath()), values);
        Log.i("test2", "the ringtone uri is :" + newUri);
        // Only the ringtone default changes, though the row also carries the notification and
        // alarm flags.
        RingtoneManager.setActualDefaultRingtoneUri(mainActivity, RingtoneManager.TYPE_RINGTONE, newUri);
    }

    /**
     * Used below M: it registers the path with all three flags after deleting earlier rows with
     * that path, makes it the default alarm, and then opens the RingtoneManager cursor and steps
     * from its first row to its last.
     */
    public void setFileAsAlarmTone(String filePath) {

        File k = new File(filePath);
        String[] arr = fileNameSelected.split("\\.(?=[^\\.]+$)");
        // Add the file to the media store.
        ContentValues values = new ContentValues();
        // DATA is what the delete below matches, so re-applying the same copied file replaces its
        // earlier row.
        values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, arr[0]);
        values.put(MediaStore.MediaColumns.SIZE, 215454);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.DURATION, 230);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Log.i("test1", "the absolute path of the file is :" + k.getAbsolutePath());

        //get actual uri from the file path
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

        //delete all old entries of it to refresh it.
        mainActivity.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});

        Uri newUri = mainActivity.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath()), values);
        Log.i("test2", "the ringtone uri is :" + newUri);
        // newUri is passed on unchecked, as in the other path-based helpers.
        RingtoneManager.setActualDefaultRingtoneUri(mainActivity, RingtoneManager.TYPE_ALARM, newUri);

        RingtoneManager manager = new RingtoneManager(mainActivity);
        // The loop only moves the cursor through each row, since its body is empty.
        Cursor cursor = manager.getCursor();
        if (cursor.moveToFirst()) {
            do {
            } while (cursor.moveToNext());
        }
    }

    /**
     * Dismisses setTonesDialog after 200 ms, using a Handler bound to the calling thread's looper,
     * which is the UI thread for the click handlers.
     */
    public void dialogdismiss(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run(){
                // This acts on the dialog the field holds when the runnable runs, not necessarily
                // the one open at posting time.
                setTonesDialog.dismiss();
            }
        }, 200);
    }

    /**
     * Sends a plain-text share carrying a subject and the app's store link through a system
     * chooser, started from mainActivity.
     */
    private void shareTextUrl() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The flag clears the chosen share activity from the task when the task is reset.
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        share.putExtra(Intent.EXTRA_SUBJECT, "Google Play Link of Bird Sounds & Ringtones :-");
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.melneza.birdsoundsandringtones");
        mainActivity.startActivity(Intent.createChooser(share, "Share link!"));
    }

    /**
     * Holds one row's views so that recycled rows skip findViewById; it is stored as the tag of
     * both the row and its play button.
     */
    public static class ViewHolder{
        public ImageView birdPic;
        public TextView birdName;
        public ImageButton birdPlay, birdSetting;
    }

    /**
     * Shows a long toast centred on screen; every success branch of the tone buttons calls it
     * before dismissing the dialog.
     */
    public void toastMsg(){
        Toast toast = Toast.makeText(mainActivity, "Sound is applied successfully!", Toast.LENGTH_LONG);
        // Gravity CENTER with zero offsets puts the toast in the middle of the screen rather than
        // at the default bottom.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
