/*
 * Fetches a route from a directions web service and draws it on the map as short polyline segments
 * shaded from a start colour to an end colour, revealed one after another. drawRoute clears the
 * old lines, builds the request URL and asks RestClient to fetch it while a progress dialog shows.
 * Results come back through the ApiHitListener callbacks. A non-empty response goes to ParserTask,
 * which parses the JSON off the main thread and turns the first route into segment options. Back
 * on the main thread it adds the segments hidden, fits the camera to them and starts
 * RouteDrawAnimationHandler. polylineList and bound are shared state cleared by
 * removePreviousPolyLine.
 */
package com.renbevo.muve.utilities;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.R;
import com.renbevo.muve.modals.StopsAddressListModel;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MapRouteHandler implements ApiHitListener {
	/**
	 * Static, so every instance shares it; the constructor overwrites it with the dp_5 dimension
	 * in pixels.
	 */
	public static int routeWidth = 10;
	public static final String URL_FOR_ROUTE = "directions/";
	Context context;
	RestClient restClient;

	MapHandler mapHandler;

	LatLngBounds bound;
	List<Polyline> polylineList;

	public MapRouteHandler(Context context, MapHandler mapHandler) {
		this.context = context;
		this.mapHandler = mapHandler;
		restClient = new RestClient(context, this);
		polylineList = new ArrayList<>();
		routeWidth = context.getResources().getDimensionPixelOffset(
				R.dimen.dp_5);
		// A weak reference keeps queued animation messages from holding this object alive.
		mRouteDrawAnimationHandler = new RouteDrawAnimationHandler(
				new WeakReference<>(this));
	}

	/**
	 * Method to make polyline between source and destination
	 * 
	 * @param source
	 * @param destination
	 * @param wayStops
	 */
	public void drawRoute(LatLng source, LatLng destination,
			ArrayList<StopsAddressListModel.WayPointModel> wayStops) {
		// Clears the earlier route first, so the old lines disappear even if the new request
		// fails.
		removePreviousPolyLine();
		String url = getDirectionsUrl(source, destination, wayStops);
		restClient.showProgDialog("wait...");
		restClient.fetchRoute(url);

	}

	public LatLngBounds getBound() {
		return bound;
	}

	/**
	 * Also resets bound, so getBound returns null until the next route is drawn.
	 */
	public void removePreviousPolyLine() {
		if (polylineList != null) {
			for (Polyline p : polylineList) {
				p.remove();
			}
			polylineList.clear();
			bound = null;
		}
	}

	public void setupPolyLineVisibility(boolean flag) {
		if (polylineList != null) {
			for (Polyline p : polylineList) {
				p.setVisible(flag);
			}
		}
	}

	/**
	 * Example: source (1.0,2.0), destination (3.0,4.0) and two stops give
	 * "...json?origin=1.0,2.0&destination=3.0,4.0&waypoints=a,b|c,d", followed by the key and the
	 * last flag.
	 */
	private String getDirectionsUrl(LatLng source, LatLng destination,
			ArrayList<StopsAddressListModel.WayPointModel> wayStops) {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(context.getString(R.string.maps_url) + URL_FOR_ROUTE);
		String output = "json";
		strBuilder.append(output + "?");
		strBuilder.append("origin=" + source.latitude + ","
				+ source.longitude);
		strBuilder.append("&destination=" + destination.latitude + ","
				+ destination.longitude);

		if (wayStops != null && !wayStops.isEmpty()) {
			strBuilder.append("&" + "waypoints=");
			for (int i = 0; i < wayStops.size(); i++) {
				// The pipe goes only between stops, never before the first one.
				if (i != 0) {
					strBuilder.append("|");
				}
				strBuilder.append(wayStops.get(i).getLatitude());
				strBuilder.append(",");
				strBuilder.append(wayStops.get(i).getLongitude());

			}

		}

		// Adding key
		strBuilder.append("&" + "key="
				+ context.getResources().getString(R.string.mapkey));
		strBuilder.append("&" + "sendor=false");

		return strBuilder.toString();
	}

	@Override
	public void onSuccessResponse(int requestId, Object response) {
		// Assumes that RestClient delivers the route response as a String.
		String result = (String) response;
		// An invalid or empty body is not parsed; only the dialog is hidden and the map is left as
		// it is.
		if (Utils.checkValidString(result)) {
			new ParserTask().execute(result);
		} else {
			restClient.hideProgDialog();
		}
	}

	@Override
	public void onFailResponse(int requestId, int errorCode,
			Object errorResponse) {
		restClient.hideProgDialog();
		restClient.showToast("Error in route fetching");

	}

	@Override
	public void onRestError(int requestId, Exception error) {
		restClient.hideProgDialog();
		// Host-lookup and closed-connection errors count as lost connectivity and get the internet
		// message; other errors get the generic text.
		if (error instanceof UnknownHostException
				|| error instanceof ConnectionClosedException) {
			String str = context.getResources().getString(R.string.internetmsg);
			restClient.showToast(str);
		} else {

			restClient.showToast("Error in route fetching");
		}

	}

	@Override
	public void networkNotAvailable() {
		restClient.hideProgDialog();

	}

	/** Parses the directions JSON and builds the route poly-lines */
	private class ParserTask extends
			AsyncTask<String, Integer, List<PolylineOptions>> {

		/**
		 * Only the first route is used. Any parse exception ends in null, which makes
		 * onPostExecute fall back to the current location.
		 */
		@Override
		protected List<PolylineOptions> doInBackground(String... jsonData) {
			List<LatLng> latLngs = null;
			if (Utils.checkValidString(jsonData[0])) {
				try {
					JSONObject jObject = new JSONObject(jsonData[0]);
					DirectionsJSONParser parser = new DirectionsJSONParser();

					List<List<LatLng>> routes = parser.parse(jObject);
					if (routes != null && routes.size() > 0) {
						latLngs = routes.get(0);
						if (latLngs != null && latLngs.size() > 0) {
							return getPolylineOptionsFromPath(
									latLngs,
									context.getResources().getColor(
											R.color.route_start_color),
									context.getResources().getColor(
											R.color.route_end_color));
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<PolylineOptions> lineOptions) {
			if (lineOptions != null && lineOptions.size() > 0) {
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (PolylineOptions lp : lineOptions) {
					if (lp != null) {
						// Segments start hidden so the animation handler can reveal them in order.
						lp.visible(false);
						List<LatLng> points = lp.getPoints();
						for (LatLng p : points) {
							builder.include(p);
						}
						// The returned Polyline is kept so it can later be hidden or removed.
						polylineList.add(mapHandler.googleMap.addPolyline(lp));
					}
				}

				// The driver marker is added to the bounds so the camera shows both the driver and
				// the route.
				if (mapHandler.getCurrentDriverMarker() != null) {
					// To add journey start location cordinate in bound
					builder.include(mapHandler.getCurrentDriverMarker()
							.getPosition());
				}
				try {
					bound = builder.build();
					CameraUpdate cu = CameraUpdateFactory
							.newLatLngBounds(bound, 20);
					mapHandler.googleMap.animateCamera(cu, 1000, null);
					// Reveals segment 0 after 500 ms, then each message schedules the next.
					mRouteDrawAnimationHandler.sendEmptyMessageDelayed(0, 500);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					mapHandler.moveToCurrentLocation();
				}

				restClient.hideProgDialog();

			} else {
				mapHandler.moveToCurrentLocation();
				restClient.hideProgDialog();
			}

		}
	}

	// Handler for delay in transition on polylines.
	private final RouteDrawAnimationHandler mRouteDrawAnimationHandler;

	/**
	 * Static, with only a weak link to its owner, so pending messages do not keep the
	 * MapRouteHandler alive.
	 */
	private static class RouteDrawAnimationHandler extends Handler {

		WeakReference<MapRouteHandler> routeReference;

		public RouteDrawAnimationHandler(
				WeakReference<MapRouteHandler> routeReference) {
			this.routeReference = routeReference;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The chain stops if the owner was collected or the map is gone.
			MapRouteHandler mapRoute = routeReference.get();
			if (mapRoute != null && mapRoute.mapHandler != null
					&& mapRoute.mapHandler.googleMap != null) {
				// msg.what is the index of the segment to show, and only indices within the list
				// are used.
				if (mapRoute.polylineList != null
						&& (mapRoute.polylineList.size() - 1) >= msg.what) {
					mapRoute.polylineList.get(msg.what).setVisible(true);
				}
				// Delay is 1500/size ms using integer division; for example, 6 segments give 250
				// ms each. The message with what equal to size shows nothing and schedules
				// nothing, which ends the chain.
				if (msg.what < mapRoute.polylineList.size()) {
					mapRoute.mRouteDrawAnimationHandler.sendEmptyMessageDelayed(
							msg.what + 1,
							1500 / mapRoute.polylineList.size());
				}

			}
		}
	}

	/** 
	 * Method to create poly-line for route
	 * 
	 * @param path
	 * @param fromColor
	 * @param toColor
	 * @return List<PolylineOptions>
	 */
	private List<PolylineOptions> getPolylineOptionsFromPath(
			List<LatLng> path, int fromColor, int toColor) {
		List<PolylineOptions> polylineOptions = new ArrayList<PolylineOptions>();

		// A path with fewer than two points yields an empty list, so no route is drawn.
		if (path != null && path.size() > 1) {
			// -1 for either colour disables the gradient; a single option is then coloured with
			// whichever colour is not -1.
			boolean shouldStyle = (fromColor != -1 && toColor != -1);

			PolylineOptions po = getNewPolylineOption();
			if (!shouldStyle) {
				if (fromColor != -1) {
					po.color(fromColor);
				} else if (toColor != -1) {
					po.color(toColor);
				}
			}
			// Each pair of neighbouring points becomes its own segment coloured at fraction
			// i/(size-1). For example, 4 points give 3 segments at 0, 1/3 and 2/3.
			for (int i = 0, size = path.size(); i < size - 1; i++) {
				po.add(path.get(i), path.get(i + 1));
				if (shouldStyle) {
					po.color(interpolateRGB(fromColor, toColor, (float) i
							/ (size - 1)));
					// The last segment is not followed by a new option; it stays in po and is
					// added after the loop.
					if (i < size - 2) {
						polylineOptions.add(po);
						po = getNewPolylineOption();
					}
				}
			}
			polylineOptions.add(po);
			if (!shouldStyle) {
				polylineOptions.add(po);
			}
		}
		return polylineOptions;
	}

	/**
	 * Returns a new PoyLineOption, initialized with defaults.
	 * 
	 * @return PolylineOptions A new poly-line instance.
	 */
	private PolylineOptions getNewPolylineOption() {
		// Geodesic lines with round joints and caps, so adjacent segments meet without visible
		// gaps.
		PolylineOptions po = new PolylineOptions();
		po.geodesic(true);
		po.width(routeWidth);
		po.jointType(JointType.ROUND);
		po.endCap(new RoundCap());
		po.startCap(new RoundCap());
		return po;
	}

	/**
	 * Blends each channel linearly, and the int cast truncates. For example, red to blue at 0.5
	 * gives (127,0,127). Alpha is dropped, so Color.rgb always returns an opaque colour.
	 */
	private int interpolateRGB(int c1, int c2, float fraction) {
		float conj = 1 - fraction;
		return Color.rgb((int) (Color.red(c1) * conj + Color.red(c2) * fraction),
						(int) (Color.green(c1) * conj + Color.green(c2)
								* fraction),
						(int) (Color.blue(c1) * conj + Color.blue(c2)
								* fraction));
	}
}
