/*
 * Lists the sounds of one folder as rows that stream their sound from the server and open an
 * options dialog. Each row's holder owns its MediaPlayer and the playing and needsLoad flags. A
 * play press either starts a SoundPrepareTask that prepares the player off the UI thread, or stops
 * and releases the player. The icons list remembers play or stop per position, so recycled rows
 * show the right icon. The dialog downloads the sound on a worker thread, then registers it as
 * ringtone, notification or alarm, hands it to the PlaybackController, or shares a link.
 */
package com.prinonia.animalsounds.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinonia.animalsounds.R;
import com.prinonia.animalsounds.download.AnimalUtils;
import com.prinonia.animalsounds.download.ServerConfig;
import com.prinonia.animalsounds.player.PlaybackController;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SoundListAdapter extends BaseAdapter {
	private String[] namesArray;
	protected List<String> names;
	File selectedFile;

	/**
	 * Per-row state, stored as the row view's tag so it stays with the view through recycling;
	 * position is the row last pressed, which the completion handler uses to reset the icon.
	 */
	static class SoundItemHolder {
		public MediaPlayer player;
		public ImageButton playButton;
		public ImageButton optionsButton;
		public TextView title;
		public int position;
		/**
		 * True means the next play press must fetch and prepare the stream; it goes back to true
		 * on stop and on completion.
		 */
		protected boolean needsLoad;
		protected boolean playing;
		protected SoundPrepareTask preparingTask;
	}

	/**
	 * Icon per row position, play or stop; getView sets each row's image from it, so a recycled
	 * view shows the state of the row it now displays.
	 */
	protected List<Integer> icons;
	protected Activity activity;
	private boolean autoPlay = true;
	/**
	 * Every holder created by getView is appended here.
	 */
	private List<SoundItemHolder> holders;
	private String folder;
	private PlaybackController listener;
	private ImageButton lastPlayButton;

	/**
	 * names gives the row count and order; a position indexes into it for download names, stream
	 * URLs and share links.
	 */
	public SoundListAdapter(Activity activity, List<String> names, PlaybackController listener, String folderName) {
		super();
		this.activity = activity;
		this.names = names;

		this.folder = folderName;
		this.namesArray = new String[names.size()];
		names.toArray(this.namesArray);
		this.listener = listener;

		this.icons = new ArrayList<Integer>();
		this.addIcons(names.size());
		this.holders = new ArrayList<SoundItemHolder>();

	}

	/**
	 * Fills icons with the play drawable so every row starts in the stopped state.
	 */
	public void addIcons(int length) {
		for (int i = 0; i <= length + 1; i++) {
			icons.add(R.drawable.play);
		}
	}

	/**
	 * obj is the row position whose options button was pressed. The clicked list index selects the
	 * action, so the order of the opciones array must match the cases below.
	 */
	protected void showOptionsDialog(int obj) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		final int position = obj;

		final View viewPopup = activity.getLayoutInflater().inflate(R.layout.dialog, null);
		final ListView list = viewPopup.findViewById(R.id.dialog_listview);
		final TextView title = viewPopup.findViewById(R.id.title);

		final Resources resources = this.activity.getResources();
		String elige = resources.getString(R.string.elige);
		title.setText(elige);
		builder.setView(viewPopup);
		final String datos[] = this.activity.getResources().getStringArray(R.array.opciones);

		list.setAdapter(new ArrayAdapter<String>(this.activity, android.R.layout.simple_list_item_1, android.R.id.text1, datos));

		// The dialog is created before the click listener is set so the listener can cancel it.
		final Dialog dialog = builder.create();

		list.setOnItemClickListener(new OnItemClickListener() {
			File downloadedFile;

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int option, long id) {

				// Cases 0 to 2 differ only in which media flag is true and which default sound
				// type is set; each runs the download and the media store insert on a new thread,
				// away from the UI thread.
				switch (option) {
				case 0:
					// The dialog closes before the work starts, so it does not stay open during
					// the download.
					dialog.cancel();

					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							File myFile = AnimalUtils.downloadFile(names.get(position), folder, activity.getBaseContext());

							ContentValues values = new ContentValues();
							values.put(MediaStore.MediaColumns.DATA, myFile.getAbsolutePath());
							values.put(MediaStore.MediaColumns.TITLE, names.get(position));
							values.put(MediaStore.MediaColumns.SIZE, myFile.length());
							values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
							values.put(MediaStore.Audio.Media.ARTIST, "Ylvis");
							values.put(MediaStore.Audio.Media.DURATION, AnimalUtils.getDuration(myFile));
							values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
							values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
							values.put(MediaStore.Audio.Media.IS_ALARM, false);
							values.put(MediaStore.Audio.Media.IS_MUSIC, false);
							// The content URI is chosen from the file path, and the URI of the
							// inserted row becomes the new default ringtone.
							Uri uri = MediaStore.Audio.Media.getContentUriForPath(myFile.getAbsolutePath());
							Uri newUri = activity.getContentResolver().insert(uri, values);
							// Writing the default ringtone needs the WRITE_SETTINGS permission.
							// Any exception is shown as a toast.
							try {
								RingtoneManager.setActualDefaultRingtoneUri(SoundListAdapter.this.activity, RingtoneManager.TYPE_RINGTONE, newUri);
							} catch (Exception e) {
								showError(e);
							}
						}
					});

					t.start();

					break;
				case 1:
					dialog.cancel();

					Thread t2 = new Thread(new Runnable() {
						@Override
						public void run() {
							File f = AnimalUtils.downloadFile(names.get(position), folder, activity.getBaseContext());

							ContentValues values = new ContentValues();
							values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
							values.put(MediaStore.MediaColumns.TITLE, names.get(position));
							values.put(MediaStore.MediaColumns.SIZE, f.length());
							values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
							values.put(MediaStore.Audio.Media.ARTIST, "Ylvis");
							values.put(MediaStore.Audio.Media.DURATION, AnimalUtils.getDuration(f));
							values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
							values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
							values.put(MediaStore.Audio.Media.IS_ALARM, false);
							values.put(MediaStore.Audio.Media.IS_MUSIC, false);

							Uri uri = MediaStore.Audio.Media.getContentUriForPath(f.getAbsolutePath());
							Uri newUri = activity.getContentResolver().insert(uri, values);

							// Any exception from setting the notification sound is shown as a toast.
							try {
								RingtoneManager.setActualDefaultRingtoneUri(SoundListAdapter.this.activity, RingtoneManager.TYPE_NOTIFICATION, newUri);
							} catch (Exception e) {
								showError(e);
							}

						}
					});

					t2.start();

					break;
				case 2:
					dialog.cancel();
					Thread t3 = new Thread(new Runnable() {
						@Override
						public void run() {
							File f = AnimalUtils.downloadFile(names.get(position), folder, activity.getBaseContext());

							ContentValues values = new ContentValues();
							values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
							values.put(MediaStore.MediaColumns.TITLE, names.get(position));
							values.put(MediaStore.MediaColumns.SIZE, f.length());
							values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
							values.put(MediaStore.Audio.Media.ARTIST, "Ylvis");
							values.put(MediaStore.Audio.Media.DURATION, AnimalUtils.getDuration(f));
							values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
							values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
							values.put(MediaStore.Audio.Media.IS_ALARM, true);
							values.put(MediaStore.Audio.Media.IS_MUSIC, false);

							Uri uri = MediaStore.Audio.Media.getContentUriForPath(f.getAbsolutePath());
							// Any exception from the insert or from setting the alarm is shown as a toast.
							try {
								Uri newUri = activity.getContentResolver().insert(uri, values);
								RingtoneManager.setActualDefaultRingtoneUri(SoundListAdapter.this.activity, RingtoneManager.TYPE_ALARM, newUri);
							} catch (Exception e) {
								showError(e);
							}

						}
					});

					t3.start();

					break;
				case 3:
					dialog.cancel();

					new Thread(new Runnable() {
						@Override
						public void run() {
							final File load = AnimalUtils.downloadFile(names.get(position), folder, activity.getBaseContext());

							// The controller receives the downloaded file on this worker thread,
							// not on the UI thread.
							listener.setSource(load);
						}
					}).start();

					break;
				case 4:
					dialog.cancel();

					new Thread(new Runnable() {
						@Override
						public void run() {
							downloadedFile = AnimalUtils.downloadFile(names.get(position), folder, activity.getBaseContext());
						}
					}).start();

					// The files icon goes back at once, without waiting for the download started above.
					listener.stop();
					break;
				case 5:
					// Unlike the other cases, sharing starts no thread and does not cancel the
					// dialog.
					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					// The shared text is a link to the server's player page, with folder and sound
					// name as the archivo parameter and spaces encoded.
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, AnimalUtils.encodeSpaces(ServerConfig.baseUrl + "playerAnimalSounds.php?archivo=" + folder + "/" + names.get(position)));
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.sharestring));
					activity.startActivity(shareIntent);
					break;
				}
			}
		});

		dialog.show();
	}

	/** The actions run on worker threads, so the failure is shown on the UI thread. */
	private void showError(final Exception e) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SoundItemHolder holder;

		LayoutInflater inflater = this.activity.getLayoutInflater();

		if (convertView == null) {
			// Only a freshly inflated row gets a holder and a play listener; recycled rows keep
			// both.
			convertView = inflater.inflate(R.layout.lista_personalizada, null);

			holder = new SoundItemHolder();

			holder.optionsButton = convertView.findViewById(R.id.button_play);

			holder.playButton = convertView.findViewById(R.id.play);
			holder.title = convertView.findViewById(R.id.txtListaperso);
			holder.needsLoad = true;

			holder.playButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.countClick();
					// The listener is attached once per view, so the current position comes from
					// the button tag set on each bind, not from the captured parameter.
					final int position = (Integer) v.getTag();
					holder.position = position;
					lastPlayButton = holder.playButton;

					// When not playing, a new player is made and the icon turns to stop; then
					// either a prepare task starts or, if the row is already loaded, the player
					// starts.
					if (!holder.playing) {
						holder.player = new MediaPlayer();
						holder.player.setAudioStreamType(AudioManager.STREAM_MUSIC);

						icons.set(position, R.drawable.stop);

						holder.playButton.setImageResource(icons.get(position));

						if (holder.needsLoad) {

							holder.preparingTask = new SoundPrepareTask();
							// The URL is the server base plus animales, the folder and the sound
							// name; folder cats and name meow give baseUrl + "animales/cats/meow"
							// before spaces are encoded.
							holder.preparingTask.execute(AnimalUtils.encodeSpaces(ServerConfig.baseUrl + "animales/" + folder + "/" + names.get(position)), holder);

							Log.e("cancion cargada", ServerConfig.baseUrl + "animales/" + folder + "/" + names.get(position));
						} else if (!holder.player.isPlaying()) {
							holder.player.start();
						}
						holder.playing = true;
					} else {
						// Cancels this row's own task only.
						holder.preparingTask.cancel(true);
						icons.set(position, R.drawable.play);

						holder.playButton.setImageResource(icons.get(position));

						// A playing player is stopped first; a buffering one is released too.
						if (holder.player.isPlaying()) {
							holder.player.stop();
						}
						holder.player.release();
						holder.player = null;

						holder.playing = false;
						holder.needsLoad = true;
					}

				}

			});
			// Two tags are kept: the holder under the default key and the play button under
			// R.id.play.
			convertView.setTag(holder);
			convertView.setTag(R.id.play, holder.playButton);
			this.holders.add(holder);
		} else {
			holder = (SoundItemHolder) convertView.getTag();

		}

		// Tags are refreshed on every bind because a recycled view may now show another position.
		holder.playButton.setTag(position);
		holder.optionsButton.setTag(position);
		holder.playButton.setImageResource(this.icons.get(position));
		String title = null;
		try {
			title = new String(this.names.get(position).getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		// The title is the localized folder name followed by the 1-based row number with no space,
		// so position 0 shows the name plus "1".
		holder.title.setText(AnimalUtils.getLocalizedName(this.folder, this.activity.getApplicationContext()) + (position + 1));

		// A new options listener is set on each bind; it reads the position from the button's tag.
		holder.optionsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int obj = (Integer) v.getTag();
				showOptionsDialog(obj);
			}
		});

		return convertView;
	}

	/**
	 * Prepares one row's player off the UI thread; params[0] is the stream URL and params[1] the
	 * row holder. The ProgressDialog field is built when the task is constructed, so the task must
	 * be created on the UI thread.
	 */
	class SoundPrepareTask extends AsyncTask<Object, Integer, Boolean> {
		MediaPlayer player;
		ImageButton button;
		SoundItemHolder holder;

		private ProgressDialog progressDialog = new ProgressDialog(SoundListAdapter.this.activity);

		@Override
		protected Boolean doInBackground(Object... params) {
			return prepare(params);
		}

		protected Boolean prepare(Object... params) {
			// player and button are taken from the holder when the task runs, so holder.player
			// must already be set by then.
			holder = (SoundItemHolder) params[1];
			player = holder.player;
			button = holder.playButton;

			try {
				if (params[0] != null && player != null) {

					player.setDataSource((String) params[0]);

				}

				// This first listener stays only until onPrepared replaces it.
				player.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						holder.needsLoad = true;
						holder.playing = false;

						button.setBackgroundResource(R.drawable.play);
						player.stop();
						player.reset();
					}
				});

				// prepare blocks until the stream is ready, which is why it runs in
				// doInBackground.
				player.prepare();

				return true;
			} catch (IllegalArgumentException e) {
				Log.d("IllegarArgument", e.getMessage());
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Each caught exception is logged and reported as false, which onPrepared uses to skip
			// starting.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onPrepared(result);
		}

		/**
		 * Runs on the UI thread after prepare: closes the buffering dialog, starts the player on
		 * success, and marks the row as loaded.
		 */
		protected void onPrepared(Boolean result) {

			super.onPostExecute(result);

			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
				this.progressDialog = null;
			}

			Log.d("Prepared", "//" + result);

			// A stream that failed to prepare cannot start.
			if (player != null && result) {
				player.start();
			}

			// Replaces the listener set in prepare. On completion the row icon goes back to play,
			// the player is released and the next press loads the sound again.
			player.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {

					icons.set(holder.position, R.drawable.play);

					holder.playButton.setImageResource(icons.get(holder.position));
					holder.playing = false;
					holder.needsLoad = true;
					mediaPlayer.release();
				}
			});

			// With needsLoad false, a later press on this row skips the prepare task.
			holder.needsLoad = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The field is already non-null from its initializer, so this branch replaces it with
			// a new dialog shown while buffering.
			if (this.progressDialog != null) {
				this.progressDialog = new ProgressDialog(SoundListAdapter.this.activity);
				this.progressDialog.setMessage("Buffering...");
				this.progressDialog.setIndeterminate(false);
				this.progressDialog.setCancelable(true);
				this.progressDialog.show();
			}
		}
	}
}
