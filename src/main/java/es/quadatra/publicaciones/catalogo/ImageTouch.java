/*
 * Shows one catalogue page as an ImageView that the user can pan with one finger, pinch-zoom with
 * two, and double-tap to toggle between the fit scale and twice that scale. Every touch event
 * edits `matrix`, measured from `savedMatrix` where a gesture started. Edge clamping
 * (checkPosition, checkCenter, comprobarMargenesPortada) and centring (centrarImagen) then run
 * before the matrix is applied. Bitmaps arrive through downloadImage, either at once from a local
 * copy or from an ImageDownloader task, and always land in finishDownloadImage. That method sets
 * scaleInicial and the bitmap, then calls init to rebuild the zoom range. Zooming above the fit
 * scale fetches a high-resolution bitmap that replaces the shown one; ponerNormales swaps the
 * saved low-resolution bitmap back. Landscape spreads are assembled from a left and a right half
 * into one double-width bitmap.
 */
package es.quadatra.publicaciones.catalogo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import es.quadatra.publicaciones.globales.Auxiliar;
import es.quadatra.publicaciones.globales.ImageDownloadTask;
import es.quadatra.publicaciones.globales.ImageDownloader;

public class ImageTouch extends ImageView implements View.OnTouchListener, ImageDownloadTask{
	
	static final String TAG_LOG = "ImageTouch";
	
	/**
	 * Scale at which the current bitmap fits the screen; init derives minZoom and maxZoom from it,
	 * so init must run whenever it changes.
	 */
	protected float scaleInicial;
	/**
	 * Transform actually applied to the image; savedMatrix is a snapshot taken when a gesture
	 * starts, so drag and pinch are computed from the start instead of accumulating per event.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	/**
	 * Screen rectangle built by init; the drag clamp and checkPosition read it, so it must exist
	 * before the first gesture.
	 */
	private RectF viewRect;

	/**
	 * Finger distance at the second pointer's down; the pinch factor is newDist / oldDist.
	 */
	float oldDist;

	 
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;

	/**
	 * First finger at ACTION_DOWN, used as the drag origin and as the pivot of a double-tap zoom;
	 * mid is the pinch pivot.
	 */
	PointF start = new PointF();
	PointF mid = new PointF();
	private float height;
	private float width;

	/**
	 * Scratch buffer reused by every getValues call.
	 */
	private float[] matrixValues = new float[9];

	/**
	 * Up time of the last single tap; set to -1 after a double tap so a third tap is not paired
	 * with it.
	 */
	private long lastTouchTime;
	private static final int DOUBLE_TAP_TIMEOUT = 500;
	private float altoPantalla = 0;
	private float anchoPantalla = 0;
	/**
	 * Lets an up event tell a plain tap (DOWN then UP) from the end of a drag or pinch.
	 */
	private int lastAction = 0;

	public float minZoom;
	private float maxZoom;
	// Modo Old
	public static final int TIPO_PORTADA = 1;
	public static final int TIPO_THUMB = 2;
	/**
	 * Types passed to downloadImage and back to finishDownloadImage; the NORMAL_IZQ and NORMAL_DER
	 * results are drawn into the left and right halves of a landscape spread.
	 */
	public static final int TIPO_NORMAL = 3;
	public static final int TIPO_NORMAL_IZQ= 4;
	public static final int TIPO_NORMAL_DER= 5;

	// Modo New
	public static final int TIPO_HIRES_PORTRAIT = 6;
	/**
	 * Results of these types replace the shown bitmap and switch the zoom range to the
	 * high-resolution one.
	 */
	public static final int TIPO_HIRES_LANDSCAPE = 7;

	/**
	 * One pending task per type, kept so cancelarDescargas can cancel each.
	 */
	private ImageDownloader taskNormal;
	private ImageDownloader taskNormalIzq;
	private ImageDownloader taskNormalDer;
	private ImageDownloader taskHiresPortrait;
	private ImageDownloader taskHiresLandscape;
	
	private boolean smallDevice;
	/**
	 * Cargadas means the high-resolution bitmap is shown; Lanzadas means its request was started,
	 * which stops lanzarCargaHires from starting it twice.
	 */
	boolean imagenesHiresCargadas=false;
	boolean imagenesHiresLanzadas=false;

	private CatalogoView caller;

	/**
	 * lowImage keeps the low-resolution bitmap while the high-resolution one is shown;
	 * bmNormalLandscape is the spread being built from two halves.
	 */
	Bitmap lowImage = null;
	Bitmap bmNormalLandscape = null;

	/**
	 * Fit scale of the low-resolution bitmap, kept because the high-resolution load overwrites
	 * scaleInicial.
	 */
	private float scaleInicialNormales = 0;

	public ItemAnimation itemAnimation;
	

	/**
	 * On a screen with either side under 500 px the zoom limit doubles, e.g. 480x800 gives maxZoom
	 * 4 and smallDevice true; init later replaces both limits with values based on scaleInicial.
	 */
	public ImageTouch(Context context, int widthDevice, int heightDevice, CatalogoView caller) {
		super(context);
		
		altoPantalla = heightDevice;
		anchoPantalla = widthDevice;
		setOnTouchListener(this);
		maxZoom=2;
		smallDevice=false;
		if(altoPantalla<500 || anchoPantalla<500) {
			maxZoom=4;
			smallDevice=true;
		}
		minZoom=1;
		
		imagenesHiresCargadas=false;
		imagenesHiresLanzadas=false;
		matrix.setTranslate(1f,1f);
		setImageMatrix(matrix);
		
		itemAnimation = new ItemAnimation();
		
		this.caller = caller;
	}
	
	/**
	 * Bounds and zoom limits are recomputed each time the window gains focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if(hasFocus) {
			init();
		}
		
	}
	
	/**
	 * Downloads are cancelled before bitmaps are recycled. lowImage is only recycled when a bitmap
	 * is shown. Clearing caller makes later touches return false.
	 */
	public void free() {
		itemAnimation.free();
		cancelarDescargas();
		if(getDrawable() != null) {
			Bitmap bm = ((BitmapDrawable)getDrawable()).getBitmap();
			if(bm != null) {
				bm.recycle();
				setImageBitmap(null);
				setVisibility(INVISIBLE);
				imagenesHiresLanzadas=false;
				imagenesHiresCargadas=false;
				if(lowImage != null) {
					lowImage.recycle();
					lowImage = null;
				}
				bmNormalLandscape = null;
			}
		}
		caller = null;
	}
	
	/**
	 * Nothing changes without a drawable. With the low-resolution image and scaleInicial 0.5, the
	 * range is 0.5 to 1.0 (2.0 on a small device). The high-resolution scaleInicial fills twice
	 * the screen, so its range runs from half of it, which is the fit, up to itself.
	 */
	public void init() {
		if(getDrawable() != null ) {
			height = getDrawable().getIntrinsicHeight();
			width = getDrawable().getIntrinsicWidth();
			viewRect = new RectF(0, 0, anchoPantalla, altoPantalla);
			
			if(imagenesHiresCargadas){
				minZoom=scaleInicial / 2;
				maxZoom=scaleInicial;
				if(smallDevice) {
					maxZoom=scaleInicial*2; 
				}
					
			}else{
				minZoom=scaleInicial;
				maxZoom=scaleInicial*2;
				if(smallDevice) {
					maxZoom=scaleInicial*4;
				}
			}
		}
	}
	
	/**
	 * Returns false without consuming the event when there is no caller, no horizontal scroll, or
	 * thumbnails are showing (it then toggles the bars). Otherwise it handles the event and always
	 * ends by applying and centring the matrix.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(caller == null)
			return false;
		
		if(caller.findViewWithTag(CatalogoView.TAG_HORIZONTAL_SCROLL) == null)
				return false;
		
		MiScroll horizontalScroll = ((MiScroll)caller.findViewWithTag(CatalogoView.TAG_HORIZONTAL_SCROLL));
		if(horizontalScroll == null)
			return false;
		if(horizontalScroll.hayThumb) {
			caller.hideShowBarras();
			return false;
		}
		final ImageTouch view = (ImageTouch) v;
		// ACTION_MASK strips the pointer index bits, so a second finger's down arrives as
		// ACTION_POINTER_DOWN.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		 
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			lastAction = MotionEvent.ACTION_DOWN;
			break;
			
		case MotionEvent.ACTION_POINTER_DOWN: //OJO Mejorar para que el zoom se haga con dos dedos
			oldDist = spacing(event);
			// The 10 px floor keeps oldDist away from zero, since it becomes the divisor of the
			// pinch factor.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			lastAction = MotionEvent.ACTION_POINTER_DOWN;
			break;
		
		case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
			
			// A second up within 500 ms of the previous tap's up counts as a double tap.
			long thisTime = System.currentTimeMillis();
			
			if (thisTime - lastTouchTime < DOUBLE_TAP_TIMEOUT) {
                lastTouchTime = -1;
                matrix.getValues(matrixValues);
    			float actualScale = matrixValues[Matrix.MSCALE_X];
    			// If the image fits on screen it zooms to twice the fit, otherwise back to the
    			// fit. Dividing by actualScale makes the result equal the target, e.g. actualScale
    			// 0.5, low-resolution scaleInicial 0.5: factor 2 gives 1.0.
    			if (Math.round(width * (actualScale)) <= anchoPantalla && Math.round(height * (actualScale)) <= altoPantalla) {
    				caller.setZoom(true);
    				if(imagenesHiresCargadas) {
    					matrix.postScale(((scaleInicial * 1)/actualScale), ((scaleInicial * 1)/actualScale), start.x, start.y);
    				} else {
    					matrix.postScale(((scaleInicial * 2)/actualScale), ((scaleInicial * 2)/actualScale), start.x, start.y);
    				}
    			} else {
    				caller.setZoom(false);
    				if(imagenesHiresCargadas) {
    					matrix.postScale(((scaleInicial * 0.5f)/actualScale), ((scaleInicial * 0.5f)/actualScale), start.x, start.y);
    				} else {
    					matrix.postScale(((scaleInicial * 1)/actualScale), ((scaleInicial * 1)/actualScale), start.x, start.y);
    				}
    			}
                // Scaling around the tap point can push edges inside the screen; these calls pull
                // them back.
                checkPosition(0, 0);
                checkCenter();
            } else {
            	//Click
            	if(lastAction == MotionEvent.ACTION_DOWN && event.getAction() == MotionEvent.ACTION_UP) {
            		// The bars toggle only when the last recorded action was DOWN, so a drag past
            		// the 5 px threshold or a pinch does not count as a tap.
            		lastAction = MotionEvent.ACTION_UP;
                	caller.hideShowBarras();
            	}
                lastAction = MotionEvent.ACTION_UP;
                lastTouchTime = thisTime;
            }
			
			// Runs after every up or cancel. Any scale above the low-resolution fit requests the
			// high-resolution bitmap, and setZoom reports whether the image now overflows the
			// screen.
			matrix.getValues(matrixValues);
			float actualScale = matrixValues[Matrix.MSCALE_X];
			
			if(!imagenesHiresCargadas && actualScale>1.0f * scaleInicial) {
				lanzarCargaHires();
			}
			
			if (Math.round(width * (actualScale)) <= anchoPantalla && Math.round(height * (actualScale)) <= altoPantalla) {
				caller.setZoom(false);
			} else {
				caller.setZoom(true);
			}
			break;
		
		case MotionEvent.ACTION_MOVE:
			// While the whole image fits on screen, a one-finger move is consumed without panning.
			if (mode == DRAG) {
				matrix.getValues(matrixValues);
				float currentScale=matrixValues[Matrix.MSCALE_X];
				if(width*currentScale<=anchoPantalla && height*currentScale<=altoPantalla && event.getPointerCount()==1){
					if(Math.abs(1.0f*(event.getX() - start.x))>2 || Math.abs(1.0f*(event.getY() - start.y))>2){
					}
					return true;
				}
				// Moves under 5 px on both axes are ignored, so lastAction stays DOWN and the up
				// still counts as a tap.
				if(Math.abs(1.0f*(event.getX() - start.x))<5 && Math.abs(1.0f*(event.getY() - start.y))<5) {
					
					return true;
				}
				// The pan is rebuilt from savedMatrix plus the whole offset since ACTION_DOWN.
				matrix.set(savedMatrix);
				matrix.getValues(matrixValues);
				float tr = matrixValues[Matrix.MTRANS_Y];
				float l = matrixValues[Matrix.MTRANS_X];
				currentScale=matrixValues[Matrix.MSCALE_X];
				float currentHeight=height*currentScale;
				float currentWidth=width*currentScale;
				
				float x = 1.0f * (event.getX() - start.x);
				float y = 1.0f * (event.getY() - start.y);
				float t = tr + y;
				float le = l + x;
				float ri = le + currentWidth;
				float bo = t + currentHeight;
				
				RectF position = new RectF(le, t, ri, bo);

				// A positive cy means a gap at the bottom with the top above the screen, so the
				// smaller gap is added. Example: screen 800 high, image 1000 high with top at -300
				// gives bottom 700, gaps 100 and 300, move 100 down. A negative cy2 shifts up the
				// same way.
				float cy = Math.min(viewRect.bottom - position.bottom, viewRect.top	- position.top);
				float cy2 = Math.max(viewRect.bottom - position.bottom, viewRect.top - position.top);

				float cx = Math.min(viewRect.left - position.left, viewRect.right - position.right);
				float cx2 = Math.max(viewRect.left - position.left, viewRect.right - position.right);
				
				if (cy > 0) { 
					y += cy;
				} 
				
				if (cy2 < 0) {
					y += cy2;
				}

				if (cx > 0) {
					x += cx;
				} 

				if (cx2 < 0) {
					x += cx2;
				}

				matrix.postTranslate(x, y);
				
				//TODO Evitarle al usuario mostrar márgenes no deseados. Funciona parcialmente
				comprobarMargenesPortada();
				
				// Marks the gesture as a move so the next up is not taken for a tap.
				lastAction = MotionEvent.ACTION_MOVE;
				
			} else if (mode == ZOOM) {
				// The new scale is measured from savedMatrix and clamped to the range. Example:
				// start scale 0.5, maxZoom 1.0, pinch ratio 3: 1.5 exceeds 1.0, so the factor
				// becomes 2 and the result is 1.0.
				float newDist = spacing(event);

				if (newDist > 10f) {
					
					matrix.set(savedMatrix);
					float scale = (newDist / oldDist);
					matrix.getValues(matrixValues);
					float scal = matrixValues[Matrix.MSCALE_X];
					
					caller.setZoom(true);
					if((scal * scale) > maxZoom){
						scale = maxZoom/scal;
					}
					else if((scal * scale) < minZoom){
						scale = minZoom/scal; 
					}
					
					matrix.postScale(scale, scale, mid.x, mid.y);
				
					checkPosition(0,0);
					lastAction = MotionEvent.ACTION_MOVE;
	            }
			}
			break;
		}
		
		view.setImageMatrix(matrix);
		centrarImagen();
		
		return true;
	}
 
	/**
	 * With one pointer it returns 0, which the 10 px checks reject.
	 */
	private float spacing(MotionEvent event) {
		if(event.getPointerCount() >= 2) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}
			
		return 0.0f;
	}
 
	/**
	 * Needs two pointers; it is only reached after spacing exceeded 10, which requires at least
	 * two.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Same edge clamp as the drag, applied to the current matrix plus an extra delta; onTouch
	 * passes 0,0 to correct after scaling.
	 */
	private void checkPosition(float deltaX, float deltaY) {

		matrix.getValues(matrixValues);
		float tr = matrixValues[Matrix.MTRANS_Y];
		float l = matrixValues[Matrix.MTRANS_X];
		float currentScale=matrixValues[Matrix.MSCALE_X];
		float currentHeight=height*currentScale;
		float currentWidth=width*currentScale;

		float t = tr + deltaY;
		float le = l + deltaX;
		float r = le + currentWidth;
		float b = t + currentHeight;
		
		RectF position = new RectF(le, t, r, b);

		float cy = Math.min(viewRect.bottom - position.bottom, viewRect.top	- position.top);
		float cy2 = Math.max(viewRect.bottom - position.bottom, viewRect.top - position.top);

		float cx = Math.min(viewRect.left - position.left, viewRect.right - position.right);
		float cx2 = Math.max(viewRect.left - position.left, viewRect.right - position.right);
		
		if (cy > 0) { 
			deltaY += cy;
		} 
		
		if (cy2 < 0) {
			deltaY += cy2;
		}

		if (cx > 0) {
			deltaX += cx;
		} 

		if (cx2 < 0) {
			deltaX += cx2;
		}
		
		matrix.postTranslate(deltaX, deltaY);
		setImageMatrix(matrix);
	}
	
	/**
	 * Acts only on an axis where the image is smaller than the screen, moving it fully inside. If
	 * the right edge overflows, that check replaces the left one.
	 */
	protected void checkCenter(){
		matrix.getValues(matrixValues);
		float tr = matrixValues[Matrix.MTRANS_Y];
		float l = matrixValues[Matrix.MTRANS_X];
		float currentScale=matrixValues[Matrix.MSCALE_X];
		float currentHeight=height*currentScale;
		float currentWidth=width*currentScale;
		float deltaY=0;
		float deltaX=0;
		float b = tr + currentHeight;
		if(currentWidth<anchoPantalla){
			if(l<0){
				deltaX=-l;
			}
			
			float r = l +  currentWidth;
			if(r > anchoPantalla){
				deltaX= anchoPantalla-r;
			}
		}
		
		if(currentHeight<altoPantalla){
			if(tr<0){
				deltaY=-tr;
			}
			if(b > altoPantalla){
				deltaY= altoPantalla-b;
			}
		} 
		
		matrix.postTranslate(deltaX, deltaY);
		setImageMatrix(matrix);
	}
	
	/**
	 * Acts only with the low-resolution image. In landscape on page 0 it keeps the right half in
	 * view, matching the spread finishDownloadImage builds for view 0 with only its right half
	 * drawn. It also stops the right edge (portrait) and the bottom edge from uncovering the
	 * screen.
	 */
	public void comprobarMargenesPortada(){

		matrix.getValues(matrixValues);
		float tr = matrixValues[Matrix.MTRANS_Y];
		float l = matrixValues[Matrix.MTRANS_X];
		float currentScale = matrixValues[Matrix.MSCALE_X];
		float currentHeight = height * currentScale;
		float currentWidth = width * currentScale;
		float deltaY = 0;
		float deltaX = 0;

		if(!imagenesHiresCargadas) {
			MiScroll horizontalScroll = ((MiScroll)caller.findViewWithTag(CatalogoView.TAG_HORIZONTAL_SCROLL));
			if(anchoPantalla>altoPantalla) {
				if(horizontalScroll.actualPage==0) {
					float r = l + currentWidth;
					if (r > anchoPantalla) {
						if((currentWidth/2)<anchoPantalla){
							deltaX = anchoPantalla - currentWidth - l;
						}else{
							
							float mitad = (currentWidth/2)+l;
							if(mitad>0){
								deltaX= -mitad;
							}
						}	
					}
					
					if (r < anchoPantalla) {
						deltaX = anchoPantalla - currentWidth - l;
					}
				}
			} else {
				if (l + currentWidth < anchoPantalla) {
					deltaX = anchoPantalla - currentWidth - l;
				}
			}
			
			float b = tr + currentHeight;
			if(b < altoPantalla) {
				deltaY = altoPantalla - currentHeight - tr;
			}
		}
		
		matrix.postTranslate(deltaX, deltaY);
		setImageMatrix(matrix);
	}
	
	/**
	 * Current vertical translation read from the matrix.
	 */
	public float getActualY(){
		matrix.getValues(matrixValues);
		float actualY = matrixValues[Matrix.MTRANS_Y];
		return actualY;
		
	}
	/**
	 * Current horizontal translation read from the matrix.
	 */
	public float getActualX(){
		matrix.getValues(matrixValues);
		float actualX = matrixValues[Matrix.MTRANS_X];
		return actualX;
	}

	/**
	 * Centres each axis where the image is no larger than the screen. For the high-resolution
	 * image in landscape, the first page sits where the right page of a centred two-page spread
	 * would be. Example: width 1280, page 500: (1280 - 1000) / 2 + 500 = 640, and the last spread
	 * sits at the left page's place.
	 */
	public void centrarImagen(){
		matrix.getValues(matrixValues);
		float tr = matrixValues[Matrix.MTRANS_Y];
		float l = matrixValues[Matrix.MTRANS_X];
		float currentScale = matrixValues[Matrix.MSCALE_X];
		float currentHeight = height * currentScale;
		float currentWidth = width * currentScale;
		float deltaY = 0;
		float deltaX = 0;
		
		if(currentHeight < altoPantalla) {
			float mitad= (altoPantalla-currentHeight)/2;
			deltaY=mitad-tr;
		}
		
		if(currentWidth <= anchoPantalla) {
			float mitad = (anchoPantalla - currentWidth) / 2;
			deltaX = mitad - l;
			
			if(imagenesHiresCargadas && anchoPantalla>altoPantalla) {
				MiScroll horizontalScroll = ((MiScroll)caller.findViewWithTag(CatalogoView.TAG_HORIZONTAL_SCROLL));
				if(horizontalScroll.actualPage==0) {
					if((2*currentWidth)>anchoPantalla) {
						deltaX = anchoPantalla-currentWidth-l;
					} else {
						mitad = (anchoPantalla-(2*currentWidth))/2;
						mitad = mitad + currentWidth;
						deltaX = mitad-l;
					}
				} else if(horizontalScroll.actualPage==caller.numPaginas/2){
					if((2*currentWidth)>anchoPantalla) {
						deltaX = -l;
					} else {
						mitad = (anchoPantalla-(2*currentWidth))/2;
						deltaX = mitad-l;
					}
				}
			}
		}
		
		matrix.postTranslate(deltaX, deltaY);
		setImageMatrix(matrix);
	}

	/**
	 * Downloads are cancelled and the flags cleared before the check below. The check casts the
	 * drawable, so a BitmapDrawable must already be set.
	 */
	public void ponerNormales(){
		cancelarDescargas();
		imagenesHiresLanzadas=false;
		imagenesHiresCargadas=false;
		
		// Restores lowImage at scaleInicialNormales and keeps the current translation. The hires
		// flags are cleared first, and scaleInicial is set back, so that init() sets the
		// low-resolution zoom range.
		if(((BitmapDrawable)getDrawable()).getBitmap() != null) {
			matrix.getValues(matrixValues);
			float tr = matrixValues[Matrix.MTRANS_Y];
			float l = matrixValues[Matrix.MTRANS_X];
	
			setImageBitmap(lowImage);
			lowImage = null;

			matrix.setScale(1.0f*scaleInicialNormales,1.0f*scaleInicialNormales);
			matrix.postTranslate(l,tr);
			setImageMatrix(matrix);
			savedMatrix.set(matrix);
			scaleInicial = scaleInicialNormales;
			init();
		}

		centrarImagen();
	}
	
	/**
	 * The orientation comes from Auxiliar's screen size and the page number from the parent's id.
	 * In landscape, page 0 asks for "1", page numPaginas/2 for numPaginas, and any other page p
	 * for "2p-2p+1", e.g. 3 gives "6-7".
	 */
	private void lanzarCargaHires() {
		if(!imagenesHiresLanzadas && !imagenesHiresCargadas) {
			imagenesHiresLanzadas=true;
				
			cancelarDescargas();
			
			int anchoPagina = Auxiliar.getWidthScreen(getContext());
			int altoPagina = Auxiliar.getHeightScreen(getContext());

			if(anchoPagina < altoPagina) {
				int page = ((View)getParent()).getId();
				downloadImage(TIPO_HIRES_PORTRAIT, caller.rutaImagenesHires.replace("%i",""+(page + 1)));
			} else {

				if(getDrawable()==null)
					return;

				int page = ((View)getParent()).getId();

				String ruta = "";
				if(page==0) {
					ruta = caller.rutaImagenesHiresLand.replace("%i", ""+1);
				} else if(page==caller.numPaginas/2) {
					ruta = caller.rutaImagenesHiresLand.replace("%i", ""+(caller.numPaginas));
				} else {
					ruta = caller.rutaImagenesHiresLand.replace("%i", ""+(page*2) + "-" + (page*2+1));
				}
				
				downloadImage(TIPO_HIRES_LANDSCAPE, ruta);
			}
		}
	}

	/**
	 * Each field is set to null even when no task was running, so a later download starts from an
	 * empty slot.
	 */
	public void cancelarDescargas() {
		if(taskNormal!=null)
			taskNormal.cancel(true);
		taskNormal=null;
		if(taskNormalIzq!=null)
			taskNormalIzq.cancel(true);
		taskNormalIzq=null;
		if(taskNormalDer!=null)
			taskNormalDer.cancel(true);
		taskNormalDer=null;
		if(taskHiresPortrait!=null)
			taskHiresPortrait.cancel(true);
		taskHiresPortrait=null;
		if(taskHiresLandscape!=null)
			taskHiresLandscape.cancel(true);
		taskHiresLandscape=null;
	}
	
	/**
	 * With caller.descargado the bitmap is read at once and delivered synchronously, and a null
	 * result does nothing. Otherwise a task is started. On Honeycomb and later,
	 * THREAD_POOL_EXECUTOR lets tasks run in parallel, since plain execute runs AsyncTasks one
	 * after another there.
	 */
	public void downloadImage(int tipoDespuesDeDescargar, String ruta){
		if(caller.descargado) {
			Bitmap bm = Auxiliar.getImageDownloaded(ruta);
			if(bm != null) {
				if(tipoDespuesDeDescargar == TIPO_HIRES_PORTRAIT || tipoDespuesDeDescargar == TIPO_HIRES_LANDSCAPE) {
					// Guardarla para después poder hacer scale
					saveLowImage();
				}
				finishDownloadImage(tipoDespuesDeDescargar, bm);
			}
		} else {
			if(tipoDespuesDeDescargar==TIPO_NORMAL) {
				taskNormal = new ImageDownloader(tipoDespuesDeDescargar, this);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					taskNormal.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ruta);
				}else{
					taskNormal.execute(ruta);
				}
			}
			if(tipoDespuesDeDescargar==TIPO_NORMAL_IZQ) {
				taskNormalIzq = new ImageDownloader(tipoDespuesDeDescargar, this);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					taskNormalIzq.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ruta);
				}else{
					taskNormalIzq.execute(ruta);
				}
			}
			if(tipoDespuesDeDescargar==TIPO_NORMAL_DER) {
				taskNormalDer = new ImageDownloader(tipoDespuesDeDescargar, this);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					taskNormalDer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ruta);
				}else{
					taskNormalDer.execute(ruta);
				}
			}
			
			if(tipoDespuesDeDescargar == TIPO_HIRES_PORTRAIT) {
				// Guardarla para después poder hacer scale
				saveLowImage();
				taskHiresPortrait = new ImageDownloader(tipoDespuesDeDescargar, this);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					taskHiresPortrait.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ruta);
				}else{
					taskHiresPortrait.execute(ruta);
				}
			}
			
			if(tipoDespuesDeDescargar == TIPO_HIRES_LANDSCAPE) {
				// Guardarla para después poder hacer scale
				saveLowImage();
				taskHiresLandscape = new ImageDownloader(tipoDespuesDeDescargar, this);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					taskHiresLandscape.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ruta);
				}else{
					taskHiresLandscape.execute(ruta);
				}
			}
		}
	}

	/**
	 * Only the first low-resolution bitmap is kept; later calls leave it alone.
	 */
	private void saveLowImage() {
		if(lowImage == null && getDrawable() != null)
			lowImage = ((BitmapDrawable)(getDrawable())).getBitmap();
	}

	/**
	 * Picks the fit scale: if scaling by width would make the spread taller than the screen,
	 * height decides. Example: screen 1280x800, bitmap 2048x1536: 1280*1536/2048 = 960 > 800, so
	 * 800/1536 ≈ 0.52. postScale composes with the existing matrix about the origin.
	 */
	private void setImageBitmapLandscape() {
		int alto=bmNormalLandscape.getHeight();
		int ancho=bmNormalLandscape.getWidth();
		
		if(1.0f*anchoPantalla*alto/ancho>altoPantalla){
			scaleInicial=1.0f*altoPantalla/alto;
		}else{
			scaleInicial=1.0f*anchoPantalla/ancho;
		}
		
		scaleInicialNormales = scaleInicial;
		
		matrix.postScale(1.0f*scaleInicial, 1.0f*scaleInicial, 0, 0);	
		setImageMatrix(matrix);
		setImageBitmap(bmNormalLandscape);	
		
	}
	
	/**
	 * Entry point for every bitmap, synchronous or from a task; a null bitmap is ignored.
	 */
	@Override
	public void finishDownloadImage(int tipo, Bitmap bitmap) {
		int id;
		
		if(bitmap==null)
			return;
		
		if(tipo==TIPO_NORMAL) {
			int alto=bitmap.getHeight();
			int ancho=bitmap.getWidth();
			
			if(1.0f*anchoPantalla*alto/ancho>altoPantalla){
				scaleInicial=1.0f*altoPantalla/alto;
			}else{
				scaleInicial=1.0f*anchoPantalla/ancho;
			}

			matrix.postScale(1.0f*scaleInicial, 1.0f*scaleInicial, 0, 0);
			
			scaleInicialNormales = scaleInicial;
			setImageMatrix(matrix);
			setImageBitmap(bitmap);
			init();
			if(caller != null)
				caller.finishDownloadImage(getId());
		}
		
		// If the right half already built the buffer, the left half completes it and the buffer is
		// released. Otherwise a double-width buffer is created from this half's size. For the last
		// spread (id == numPaginas/2) the left half alone completes it.
		if(tipo==TIPO_NORMAL_IZQ) {

			if(bmNormalLandscape != null) {
				Canvas canvas = new Canvas(bmNormalLandscape);
				canvas.drawBitmap(bitmap, 0, 0, null);
				bitmap.recycle();
				
				setImageBitmapLandscape();
				caller.finishDownloadLandscape(getId());
				
				bmNormalLandscape = null;
			
			} else {
			
				bmNormalLandscape = Bitmap.createBitmap(bitmap.getWidth() * 2, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmNormalLandscape); 
				canvas.drawBitmap(bitmap, 0, 0, null);
				bitmap.recycle();
				
				id = getId()+1;
				if(id == caller.numPaginas/2 + 1) {
					setImageBitmapLandscape();
					caller.finishDownloadLandscape(getId());
				}
			}
			
			bitmap = null;
		}
		
		// The right half is drawn at x equal to its own width. View 0 has no left page, so its
		// right half alone completes the spread and is framed at once.
		if(tipo==TIPO_NORMAL_DER) {
			
			if(bmNormalLandscape != null) {
				Canvas canvas = new Canvas(bmNormalLandscape);
				canvas.drawBitmap(bitmap, bitmap.getWidth(), 0, null);
				bitmap.recycle();
				
				setImageBitmapLandscape();
				caller.finishDownloadLandscape(getId());
			} else {
				
				bmNormalLandscape = Bitmap.createBitmap(bitmap.getWidth()*2, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmNormalLandscape); 
				canvas.drawBitmap(bitmap, bitmap.getWidth(), 0, null);
				bitmap.recycle();
				
				id = getId();
				if(id == 0) {
					setImageBitmapLandscape();
					init();
					centrarImagen();
					caller.finishDownloadLandscape(getId());
				}
			}
		}
		
		// Keeps the visible size and translation when the bitmap changes. Example: screen width S,
		// low bitmap 2S wide at fit 0.5, user at 0.75, high bitmap 4S wide gives scaleHires 0.5
		// and newScale 0.75 * 0.5 / 1.0 = 0.375, so both show 1.5S wide.
		if(tipo == ImageTouch.TIPO_HIRES_PORTRAIT ) {
			matrix.getValues(matrixValues);
			float tr = matrixValues[Matrix.MTRANS_Y];
			float l = matrixValues[Matrix.MTRANS_X];
			float lastScale = matrixValues[Matrix.MSCALE_X]; 
	
			imagenesHiresCargadas=true;

			int alto=bitmap.getHeight();
			int ancho=bitmap.getWidth();
			float scaleHires;
			// Fits the bitmap into a box twice the screen size, using width unless the height
			// would then exceed twice the screen height.
			if(1.0f*anchoPantalla*2*alto/ancho<=altoPantalla*2){
				scaleHires=1.0f*anchoPantalla*2/ancho;
			}else{
				scaleHires=1.0f*altoPantalla*2/alto;
			}

			float newScale = 1.0f*lastScale*scaleHires/(2.0f*scaleInicial);
			
			matrix.setScale(1.0f*newScale, 1.0f*newScale);
			matrix.postTranslate(l,tr);
			savedMatrix.set(matrix);
			setImageMatrix(matrix);
			setImageBitmap(bitmap);
			scaleInicial = scaleHires;
			init();
		}
		
		// Same swap as the portrait branch, for the landscape spread, with the same scale and
		// translation carried over.
		if(tipo == ImageTouch.TIPO_HIRES_LANDSCAPE) {
			matrix.getValues(matrixValues);
			float tr = matrixValues[Matrix.MTRANS_Y];
			float l = matrixValues[Matrix.MTRANS_X];
			float lastScale = matrixValues[Matrix.MSCALE_X]; 
	
			imagenesHiresCargadas=true;

			int alto=bitmap.getHeight();
			int ancho=bitmap.getWidth();
			float scaleHires;
			if(1.0f*anchoPantalla*2*alto/ancho<=altoPantalla*2){
				scaleHires=1.0f*anchoPantalla*2/ancho;
			}else{
				scaleHires=1.0f*altoPantalla*2/alto;
			}

			float newScale = 1.0f*lastScale*scaleHires/(2.0f*scaleInicial);

			matrix.setScale(1.0f*newScale, 1.0f*newScale);
			matrix.postTranslate(l,tr);
			savedMatrix.set(matrix);
			setImageMatrix(matrix);
			setImageBitmap(bitmap);
			scaleInicial = scaleHires;
			init();
		 
		}
	}

	
	
}
