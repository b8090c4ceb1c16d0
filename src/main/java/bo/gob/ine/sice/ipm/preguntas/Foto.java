/*
 * Photo question: a single image file per question, "F<idFoto>.jpg" in ine/foto on external
 * storage, filled by camera capture (request 1) or by copying a chosen file (request 2). Both
 * buttons start activities through the host Activity, and onActivityResult handles those two
 * request codes. It copies a picked file, then decodes and shows whatever file exists. onLayout
 * reruns the display path with request 1, so a stored photo appears once the view has a width. The
 * answer code depends only on whether the file exists, and getResp returns the file name.
 */
package bo.gob.ine.sice.ipm.preguntas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Foto extends PreguntaView{

	protected ImageView valor;
	protected Button tomar;
	protected Button cargar;
	protected Activity context;
	protected String file;
	
	public Foto(Activity context, int idPregunta, int idSeccion, String nroPregunta, String pregunta, int idFoto) {
		super(context, idPregunta, idSeccion, nroPregunta, pregunta);
		
		this.context = context;
		
		// One file name per idFoto, so a new capture or load overwrites the previous photo.
		file = "F"+idFoto+".jpg";
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		valor = new ImageView(context);
		valor.setLayoutParams(params);
		addView(valor);

		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		tomar = new Button(context);
		tomar.setText("Tomar Fotografía");
		tomar.setLayoutParams(params);
		addView(tomar);

		tomar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File file = new File(Environment.getExternalStorageDirectory().toString()+"/ine/foto/");
				// If the directory cannot be created, a toast is shown but the camera is still
				// launched.
				if( !file.exists() && !file.mkdirs() ) {
					Toast.makeText(Foto.this.context, "No se pudo crear el directorio.", Toast.LENGTH_LONG).show();
				}				
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write straight to the file, so request 1 needs no
				// returned data.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(file, Foto.this.file)));
				Foto.this.context.startActivityForResult(intent, 1);
			}
		});
		
		cargar = new Button(context);
		cargar.setText("Cargar Archivo");
		cargar.setLayoutParams(params);
		addView(cargar);
		
		cargar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                Foto.this.context.startActivityForResult(intent, 2);
 			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // reload the stored photo once the view has its size
        onActivityResult(1, Activity.RESULT_OK, null);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// request 2: copy the chosen file into the photo directory
			if(requestCode == 2){
	            try {
	            	byte[] buffer = new byte[4096];
	                // data.getData() is the content URI of the picked image; it is copied in
	                // 4096-byte chunks over the stored file.
	                InputStream is = context.getContentResolver().openInputStream(data.getData());
	                OutputStream os = new FileOutputStream(Environment.getExternalStorageDirectory().toString()+"/ine/foto/"+file);
	                int i;
	                while ((i = is.read(buffer)) != -1) {
	                    os.write(buffer, 0, i);
	                }
	                os.flush();
	                os.close();
	                is.close();
	            } catch (FileNotFoundException e) {
	                // Copy errors are only printed; the code then shows whatever file already
	                // exists.
	                e.printStackTrace();
	            } catch (IOException e) {
					e.printStackTrace();
				}

	        }
			
			File imgFile = new File(Environment.getExternalStorageDirectory().toString()+"/ine/foto/"+file);
			if (imgFile.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
				int currentWidth = options.outWidth;
				// Decodes at a reduced size to roughly the view width: a 4000 px wide image in a
				// 1000 px view gives inSampleSize 4.
				int inSampleSize = currentWidth / valor.getWidth();
				options.inJustDecodeBounds = false;
				options.inSampleSize = inSampleSize;
				Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
				// An empty or corrupt file decodes to null and is not shown.
				if (myBitmap == null)
					return;
				Matrix matrix = new Matrix();
				// After the second decode, options.outWidth holds that decode's width, and the
				// bitmap is scaled to the screen width: 1000 px on a 1080 px screen gives 1.08.
				float scaleWidth = (float) context.getResources().getDisplayMetrics().widthPixels / options.outWidth;
				matrix.setScale(scaleWidth, scaleWidth);
				Bitmap scaledBitmap = Bitmap.createBitmap(myBitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
				valor.setImageBitmap(scaledBitmap);
			}
		}
	}
	
	@Override
	public String getCodResp() {
		String cod;
		File imgFile = new File(Environment.getExternalStorageDirectory().toString()+"/ine/foto/"+file);
		// "0" when the photo file exists and "-1" otherwise; the image content is not checked.
		if(imgFile.exists())
			cod = "0";
		else
			cod = "-1";
		return cod;
	}
	
	@Override
	public String getResp() {
		return file;
	}
	
	@Override
	public void setResp(String resp) {
	}

	@Override
	public void setFocus() {

	}
}
