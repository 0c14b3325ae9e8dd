/*
 * Shows one news item (title, relative date, description and an optional photo). The item arrives
 * either as a serialized Noticia in the "noticia" extra, which init shows at once, or as an id in
 * "id_notification", which reset reads once from the "noticias" node of Firebase Realtime Database
 * and turns into a Noticia before calling init. While data loads, the scroll view is hidden behind
 * a spinner. A missing connection or a cancelled read shows a snackbar and a retry button that
 * calls reset again with the stored id.
 */
package com.selmerel.telas;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.selmerel.R;
import com.selmerel.extras.AplicationID;
import com.selmerel.extras.AppLifecycleObserver;
import com.selmerel.extras.Preferencias;
import com.selmerel.extras.Util;
import com.selmerel.modal.Noticia;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

public class TelaNoticia extends AppCompatActivity {
	private TextView title;
	private TextView mData;
	private TextView descricao;
	private ImageView image;
	private View view;
	private Button mBaixar;
	private Button btAtualiza;
	/**
	 * Set only on the "id_notification" path, so on the "noticia" path the retry button does
	 * nothing.
	 */
	private String id_noticia;
	private RelativeLayout carregar;

	private ProgressBar loadingStart;
	private ProgressBar loadingImg;

	private DatabaseReference mDatabase;
	private Noticia noticia;
	private ScrollView scrollView;
	/**
	 * Created on the main thread in onCreate, so posted runnables run on the UI thread.
	 */
	protected Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tela_noticia);
		scrollView =  findViewById(R.id.scrollView);
		loadingStart = findViewById(R.id.loading_start);
		carregar = findViewById(R.id.carregando);
		loadingImg = findViewById(R.id.loading);
		view = findViewById(R.id.view);
		mBaixar = findViewById(R.id.baixar);
		title = findViewById(R.id.title);
		mData = findViewById(R.id.data);
		image = findViewById(R.id.iv);
		descricao = findViewById(R.id.subtitle);
		handler = new Handler();

		btAtualiza = findViewById(R.id.button_atualizar);
		btAtualiza.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btAtualiza.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
				loadingStart.setVisibility(View.VISIBLE);
				// A zero delay still runs reset in a later main-thread message, after this click
				// handler has returned and the spinner has been made visible.
				handler.postDelayed(new Runnable(){
					public void run() {
						if (id_noticia!=null){
							reset(id_noticia);
						}
					}
				}, 0);
			}
		});

		Preferencias.savePref(getApplicationContext(), "Preferencias.PREF_KEY_COUNT_FEED", 0);//Zerar o contador da Notificação
		scrollView.setVisibility(View.GONE);
		loadingStart.setVisibility(View.VISIBLE);

		Bundle extras = getIntent().getExtras();
		// "id_notification" is checked first, so it wins when both extras are present. With
		// neither extra, nothing is loaded and the spinner stays up.
		if (getIntent().hasExtra("id_notification")){
			id_noticia = extras.getString("id_notification");
			reset(id_noticia);

			// The lifecycle observer is added only on the notification path, and only when the
			// current city's publicity flag is true.
			boolean publicidade = AplicationID.getCity(this).getPublicidade();
			if (publicidade) {
				ProcessLifecycleOwner.get().getLifecycle().addObserver(AppLifecycleObserver.getInstance(this));
			}
		}else if (getIntent().hasExtra("noticia")){
			// extras is non-null here because hasExtra returned true.
			noticia = (Noticia) extras.getSerializable("noticia");
			init();
		}
	}
	/**
	 * Fills the screen from noticia. A missing title, description or date (a deleted news item)
	 * is shown empty.
	 */
	private void init(){
		if (noticia!=null){

			title.setText(noticia.getTitle());
			// A null timestamp leaves the date blank instead of passing null to the formatter.
			mData.setText(noticia.getTimestamp() == null ? null : Util.getTimeAgoPedro(this,noticia.getTimestamp()));
			descricao.setText(noticia.getDescricao());

			// Without a photo, the content is shown at once and the placeholder view takes the
			// image's place. The last visibility call on scrollView is VISIBLE, so that is its
			// final state.
			if(noticia.getUrl_photo() == null){
					scrollView.setVisibility(View.GONE);
					loadingStart.setVisibility(View.GONE);
					scrollView.setVisibility(View.VISIBLE);
					carregar.setVisibility(View.GONE);
					view.setVisibility(View.VISIBLE);

			}else{
					mBaixar.setVisibility(View.GONE);
					view.setVisibility(View.GONE);
					image.setVisibility(View.GONE);
					loadingImg.setVisibility(View.VISIBLE);
					carregar.setVisibility(View.VISIBLE);

					// The spinner and scroll view are switched only when Picasso reports back, so
					// the text stays hidden until the image either loads or fails.
					Picasso.with(this).load(noticia.getUrl_photo()).into(image, new com.squareup.picasso.Callback() {
						@Override
						public void onSuccess() {
							scrollView.setVisibility(View.GONE);
							loadingStart.setVisibility(View.GONE);
							scrollView.setVisibility(View.VISIBLE);
							// The loading container takes the image's declared layout height, so
							// it keeps the image's space.
							carregar.getLayoutParams().height = image.getLayoutParams().height;
							loadingImg.setVisibility(View.GONE);
							mBaixar.setVisibility(View.GONE);
							view.setVisibility(View.GONE);
							image.setVisibility(View.VISIBLE);
						}

						@Override
						public void onError() {
							// On failure the text is still shown, and the download button replaces
							// the image so the user can retry.
							loadingStart.setVisibility(View.GONE);
							scrollView.setVisibility(View.VISIBLE);
							loadingImg.setVisibility(View.GONE);
							view.setVisibility(View.GONE);
							image.setVisibility(View.GONE);
							mBaixar.setVisibility(View.VISIBLE);
						}
					});
					// A final copy is needed because the anonymous listener below captures it.
					final String urlPhoto = noticia.getUrl_photo();
					mBaixar.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if(urlPhoto != null){
								mBaixar.setVisibility(View.GONE);
								view.setVisibility(View.GONE);
								image.setVisibility(View.GONE);
								loadingImg.setVisibility(View.VISIBLE);
								carregar.setVisibility(View.VISIBLE);
								// This retry leaves scrollView and loadingStart alone, since the
								// first callback has already made the content visible.
								Picasso.with(TelaNoticia.this).load(urlPhoto).into(image, new com.squareup.picasso.Callback() {
									@Override
									public void onSuccess() {
										loadingImg.setVisibility(View.GONE);
										mBaixar.setVisibility(View.GONE);
										view.setVisibility(View.GONE);
										image.setVisibility(View.VISIBLE);
									}

									@Override
									public void onError() {
										loadingImg.setVisibility(View.GONE);
										view.setVisibility(View.GONE);
										image.setVisibility(View.GONE);
										mBaixar.setVisibility(View.VISIBLE);
									}
								});
							}else{
								loadingImg.setVisibility(View.GONE);
								mBaixar.setVisibility(View.GONE);
								image.setVisibility(View.GONE);
								carregar.setVisibility(View.GONE);
								view.setVisibility(View.VISIBLE);
							}
						}
					});
			}
		}
	}
	/**
	 * The parameter shadows the field of the same name; the database read uses this argument.
	 */
	private void reset(final String id_noticia){
		// Offline, no read is attempted, so the user gets only the snackbar and the retry button.
		if(!Util.verifyConnection(getApplicationContext())){
			Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
			scrollView.setVisibility(View.GONE);
			loadingStart.setVisibility(View.GONE);
			btAtualiza.setVisibility(View.VISIBLE);
		}else {
			mDatabase = FirebaseDatabase.getInstance().getReference();
			// The value is read once, with no live updates. If the node does not exist, every
			// child value comes back null but getKey still returns the id, so init shows an empty
			// item.
			mDatabase.child("noticias").child(id_noticia).addListenerForSingleValueEvent(new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {
					String key = dataSnapshot.getKey();
					String noticia_titulo = dataSnapshot.child("title").getValue(String.class);
					String noticia_descricao = dataSnapshot.child("descricao").getValue(String.class);
					Long noticia_data = dataSnapshot.child("created_timestamp").getValue(Long.class);
					String noticia_url_image = dataSnapshot.child("url_photo").getValue(String.class);
					noticia = new Noticia();
					noticia.setKey(key);
					noticia.setTitle(noticia_titulo);
					noticia.setDescricao(noticia_descricao);
					noticia.setTimestamp(noticia_data);
					noticia.setUrl_photo(noticia_url_image);
					init();
				}

				@Override
				public void onCancelled(DatabaseError databaseError) {
					// A cancelled read leaves noticia unchanged and offers the same retry path as
					// having no connection.
					Snackbar.make(findViewById(android.R.id.content), R.string.descricao15, Snackbar.LENGTH_SHORT).show();
					scrollView.setVisibility(View.GONE);
					loadingStart.setVisibility(View.GONE);
					btAtualiza.setVisibility(View.VISIBLE);
				}

			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar's home (up) button is handled as a back press.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
