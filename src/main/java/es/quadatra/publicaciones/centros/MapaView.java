/*
 * Builds a map screen that downloads a list of points, puts a marker on each, and frames the
 * camera around Spain, around the points, or around the user and the nearest point. The
 * constructor asks for the map asynchronously, and onMapReady stores the GoogleMap and calls
 * continue_cargando. That method adds the map and a dimmed loading overlay, then starts
 * ParserCentros when a connection exists. The parser hands its list to finishReadCentros, which
 * adds the markers and, with location permission, asks MyLocation for a fix. The fix reaches
 * CenterLocationAndZoom, while a message to the handler is treated as a failed fix; both paths
 * remove the overlay before moving the camera.
 */
package es.quadatra.publicaciones.centros;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import es.quadatra.publicaciones.InicioActivity;
import es.quadatra.publicaciones.R;
import es.quadatra.publicaciones.globales.Auxiliar;
import es.quadatra.publicaciones.globales.Constantes;
import es.quadatra.publicaciones.globales.DestroyInterface;
import es.quadatra.publicaciones.globales.Utils;

public class MapaView extends RelativeLayout implements DestroyInterface, OnMapReadyCallback {
	public static final String MI_LOCATION = "Mi_Location";
	/**
	 * Screen size from the constructor; continue_cargando sizes the map from it.
	 */
	int anchoPantalla;
	int altoPantalla;
	/**
	 * Id of the loading overlay, so later steps can find and remove it.
	 */
	private final static int ID_CARGANDO = 1001;
	MapView mapView;
	GoogleMap gMap;
	ParserCentros parserCentros;
	LinearLayout linearLayout;
	/**
	 * Null until finishReadCentros runs; CenterLocationAndZoom treats null (not loaded)
	 * differently from an empty list.
	 */
	Centros centros = null;
	/**
	 * True when the last framing used a real fix; the handler forces it false so manejandoMensaje
	 * reports the failure.
	 */
	private Boolean muestraUsuario = true;
	MyLocation myLocation;
	/**
	 * Created in continue_cargando, passed to MyLocation and pinged by returnServiceResponse.
	 */
	Handler handler;
	
	public MapaView(Context context,MapView buscadorMap,int anchoPantalla,int altoPantalla) {
		super(context);
		this.altoPantalla=altoPantalla;
		this.anchoPantalla=anchoPantalla;
		this.setBackgroundColor(Color.BLACK);
		mapView=buscadorMap;
		// With a null map no callback is registered, so onMapReady and continue_cargando never
		// run.
		if (mapView!=null){
			mapView.setClickable(true);  
			mapView.getMapAsync(this);
		}
	}

	public void continue_cargando(){

		RelativeLayout.LayoutParams rLP;
		// Leaves one bar height above and one below the map, e.g. with height 1000 and a bar of 50
		// px the map is 900 tall at top 50.
		rLP=new RelativeLayout.LayoutParams(this.anchoPantalla,this.altoPantalla-Auxiliar.getDip(Constantes.CON_ALTO_BARRAS)*2);
		rLP.topMargin=Auxiliar.getDip(Constantes.CON_ALTO_BARRAS);
		this.addView(mapView,rLP);						
		RelativeLayout vCargando=new RelativeLayout(this.getContext());
		vCargando.setId(this.ID_CARGANDO);
		RelativeLayout.LayoutParams vCargando_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		vCargando.setLayoutParams(vCargando_lp);
		vCargando.setBackgroundColor(Color.BLACK);
		// Alpha 180 of 255 gives a semi-transparent black layer over the map.
		vCargando.getBackground().setAlpha(180);

		ProgressBar progress = new ProgressBar(this.getContext());
		// Raw pixels, not dips, so the spinner's visible size depends on screen density.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(70, 70);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		vCargando.addView(progress,layoutParams);
		Boolean conectado=Utils.checkConexion(getContext());
		if (conectado){
			this.addView(vCargando);
			parserCentros = new ParserCentros(this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The thread pool lets the download run alongside other AsyncTasks instead of
				// queueing on the serial default.
				parserCentros.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				parserCentros.execute(); 
			}


		}
		else{
			Auxiliar.showError(this.getContext(), "Error de conexión","No se pueden mostrar centros");
			// Here centros is still null and there is no fix, so the Spain overview is chosen.
			CenterLocationAndZoom(null);
		}
		// Built after the download starts, but onPostExecute is posted to this same main thread,
		// so finishReadCentros runs only after this assignment.
		this.handler=new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
				// Any message counts as a failed fix, so the location error is always shown.
				muestraUsuario=false;
	            manejandoMensaje();
	        }
	    };

	}
	
	/**
	 * Mirrors the sizing rule of continue_cargando; it edits the existing params, so the map must
	 * already have been added.
	 */
	public void rotate(int anchoNuevo, int altoNuevo){
		RelativeLayout.LayoutParams rLP;
		rLP=(RelativeLayout.LayoutParams)this.getLayoutParams();
		rLP.height=altoNuevo;
		rLP.width=anchoNuevo;
		
		rLP=(RelativeLayout.LayoutParams)mapView.getLayoutParams();
		rLP.width=anchoNuevo;
		rLP.height=altoNuevo-Auxiliar.getDip(Constantes.CON_ALTO_BARRAS)*2;
		rLP.topMargin=Auxiliar.getDip(Constantes.CON_ALTO_BARRAS);
	}
	
	void manejandoMensaje(){
		// While hidden nothing happens; the overlay stays and the camera does not move.
		if (this.getVisibility()==View.VISIBLE){
			View v=findViewById(ID_CARGANDO);
			if (v!=null) this.removeView(v);
			if (!muestraUsuario){
				Auxiliar.showError(getContext(), "","No se pudo establecer su ubicación");
			}
			CenterLocationAndZoom(null);	
		}
	}
	
	public void returnServiceResponse(){		
		// Before continue_cargando creates the handler, the call is dropped.
		if (handler!=null) handler.sendEmptyMessage(0);
	}

	
	/**
	 * With no location and no centres, or an empty centre list, shows Spain; with centres only, the
	 * box around all of them; with a location, a box around the user and the nearest centre.
	 */
	void CenterLocationAndZoom(Location loc){
		// Records whether this framing uses a real fix, which manejandoMensaje reads later.
		if (loc==null){
			muestraUsuario=false;
		}else{
			muestraUsuario=true;
		}
		View v=findViewById(ID_CARGANDO);
		this.removeView(v);
		// gMap is null until onMapReady and mapView is null after destroy; in either case only the
		// overlay is removed.
		if (mapView==null || gMap==null){
			return;
		}
		LatLngBounds bounds;
		LatLng southwest;
		LatLng northeast;
		if ((loc==null && centros==null) || (centros!=null && centros.listaCentros.isEmpty())){
			//Vista general de España
			try{
				southwest=new LatLng(28.10, -15.45);
				northeast=new LatLng(43.54, 2.81);

				bounds= new LatLngBounds(southwest,northeast);
				
				// 100 px padding around the box and a 500 ms animation with no completion
				// callback.
				gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,100), 500, null);
			} catch(Exception e) {
				// Any failure leaves the camera where it was.
				return;
			}
			
		} else
		if (loc==null && centros!=null){
			//Cuadrado que contiene todos los centros
			int latMax=Integer.MIN_VALUE;
			int latMin=Integer.MAX_VALUE;
			int lonMax=Integer.MIN_VALUE;
			int lonMin=Integer.MAX_VALUE;
			for (int i=0;i<centros.listaCentros.size();i++){
				Centro tc=centros.listaCentros.get(i);
				if (tc.latitud>latMax) latMax=tc.latitud;
				if (tc.latitud<latMin) latMin=tc.latitud;
				if (tc.longitud>lonMax) lonMax=tc.longitud;
				if (tc.longitud<lonMin) lonMin=tc.longitud;
			}
			// Back to degrees, e.g. 40416775 becomes 40.416775.
			double latDoubleMin=latMin*1.0/1000000;
			double lonDoubleMin=lonMin*1.0/1000000;

			try{
				southwest=new LatLng(latDoubleMin,lonDoubleMin);
			} catch(Exception e) {
				return;
			}

			double latDoubleMax=latMax*1.0/1000000;
			double lonDoubleMax=lonMax*1.0/1000000;

			try{
				northeast=new LatLng(latDoubleMax,lonDoubleMax);
				bounds= new LatLngBounds(southwest,northeast);
				gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,100), 500, null);
			} catch(Exception e) {
				return;
			}
		} else{
			//Cuadrado que contiene el centro más cercano y el usuario
			int idCentroCercano=-1;
			// Squared planar distance in micro-degrees is compared, so no square root is needed;
			// even the largest possible value, about 1.6e17, stays below Float.MAX_VALUE.
			double menorDistanciaCuadrado=Float.MAX_VALUE;
			// Scales the fix to micro-degrees to match the stored integers.
			double latActual=loc.getLatitude()*1000000;
			double lonActual=loc.getLongitude()*1000000;

			// With a non-empty list the first point always beats the start value, so
			// idCentroCercano becomes a valid index.
			for (int i=0;i<centros.listaCentros.size();i++){
				Centro tc=centros.listaCentros.get(i);
				double dist=(latActual-tc.latitud)*(latActual-tc.latitud)+(lonActual-tc.longitud)*(lonActual-tc.longitud);
				if (dist<menorDistanciaCuadrado){
					menorDistanciaCuadrado=(latActual-tc.latitud)*(latActual-tc.latitud)+
							(lonActual-tc.longitud)*(lonActual-tc.longitud);
					idCentroCercano=i;
				}
			}

			//Cuadrado de sumar diferencia
			double lat1;
			double lat2;
			double lon1;
			double lon2;
			
			// Mirrors the nearest point through the user, so the box is centred on the user. For
			// example, user 40.0 and point 40.5 give lat1 39.5 and lat2 40.5.
			lat1=(2*latActual-centros.listaCentros.get(idCentroCercano).latitud)/1000000;
			lat2=centros.listaCentros.get(idCentroCercano).latitud*1.0/1000000;
			lon1=centros.listaCentros.get(idCentroCercano).longitud*1.0/1000000;
			lon2=(2*lonActual-centros.listaCentros.get(idCentroCercano).longitud)/1000000;
			//Revisamos orden de lats
			if (lat1<lat2){
				double aux=lat1;
				lat1=lat2;
				lat2=aux;
			}
			//Revisamos orden de lons
			if (lon1>lon2){
				double aux=lon1;
				lon1=lon2;
				lon2=aux;
			}

			//Situar el mapa
			southwest=new LatLng(lat2,lon1);
			northeast=new LatLng(lat1,lon2);
			bounds= new LatLngBounds(southwest,northeast);
			try{
				gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,100), 500, null);
			}catch(Exception e) {
				return;
			}
		}
	}

	/**
	 * Called by the parser on the main thread; gMap is set by then, because the download starts
	 * only after onMapReady.
	 */
	protected void finishReadCentros(Centros centros) {
		// Stops once destroy has cleared the map.
		if (mapView==null) return;
		this.centros=centros;
		for (int i=0;i<centros.listaCentros.size();i++){
			Centro tc=centros.listaCentros.get(i);
			gMap.addMarker(new MarkerOptions()
			.position(new LatLng((tc.latitud*1.0)/1000000, (tc.longitud*1.0)/1000000))
			.draggable(false)			
			.title(tc.titulo)
			.snippet(tc.subtitulo)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.bandera_eci)));
		}
		if(checkLocationPermission()) {
			gMap.setMyLocationEnabled(true);
			myLocation = new MyLocation();
			MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
				public void gotLocation(Location location) {
					if (location != null) {
						CenterLocationAndZoom(location);
					} else {
						CenterLocationAndZoom(null);
					}

				}
			};
			myLocation.getLocation(this.getContext(), locationResult,this.handler);
		} else {
			View v=findViewById(ID_CARGANDO);
			this.removeView(v);
		}
	}
	
	@Override
	public void destroy() {		
		if (mapView!=null){
			this.removeView(mapView);
		}
		mapView=null;

	}

	public boolean checkLocationPermission() {
		// The context must be an InicioActivity, or this cast throws.
		InicioActivity activity = (InicioActivity) getContext();
		return activity.checkLocationPermission();
	}

	/**
	 * The blue dot is enabled only with fine or coarse permission, but a fix is requested either
	 * way; gMap must already be set.
	 */
	public void mostrarUsuario(){
		if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			gMap.setMyLocationEnabled(true);
		};
		myLocation = new MyLocation();
		MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
			public void gotLocation(Location location) {
				if (location != null) {
					CenterLocationAndZoom(location);
				} else {
					CenterLocationAndZoom(null);
				}

			}
		};
		myLocation.getLocation(this.getContext(), locationResult,this.handler);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// continue_cargando runs only from here, so layout and download wait until the map exists.
		Log.d("PP","onMapReady");
		this.gMap=googleMap;
		this.gMap.getUiSettings().setMyLocationButtonEnabled(true);
		continue_cargando();
	}
}
