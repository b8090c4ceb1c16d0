/*
 * Read-only computed question: it shows the given result to two decimals and draws a three-point
 * line graph below it. The first two points are percentage changes between consecutive hypothesis
 * values, and the third is the result. The answer code is the displayed text, and setResp ignores
 * its input.
 */
package bo.gob.ine.sice.ipm.preguntas;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import bo.gob.ine.sice.ipm.herramientas.Parametros;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.util.Locale;

public class Formula extends PreguntaView {

	protected TextView valor;
	GraphView graphView;

	public Formula(Context context, int idPregunta, int idSeccion,
			String nroPregunta, String pregunta, Float resultado,
			Float[] resultadosHipotesis) {
		super(context, idPregunta, idSeccion, nroPregunta, pregunta);

		valor = new TextView(context);
		valor.setTextSize(Parametros.fontResp);
		valor.setTextColor(Color.BLUE);
		// Locale.US forces a dot separator, so 3.14159 shows as "3.14"; this text is also the
		// answer code.
		valor.setText(String.format(Locale.US, "%.2f", resultado));
		addView(valor);

		graphView = new GraphView(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (200.0F * Parametros.den));
		graphView.setLayoutParams(params);
		addView(graphView);
		float[] datain = new float[] {
				(resultadosHipotesis[0] / resultadosHipotesis[1] - 1) * 100,
				(resultadosHipotesis[1] / resultadosHipotesis[2] - 1) * 100,
				resultado };
		// replace NaN and infinite values with 0
		for (int i = 0; i < 3; i++) {
			// A value differs from itself only when it is NaN; a zero hypothesis yields NaN or
			// infinity, and those points are drawn at 0.
			if (datain[i] != datain[i] || datain[i] == Float.POSITIVE_INFINITY || datain[i] == Float.NEGATIVE_INFINITY)
				datain[i] = 0;
		}
		LineGraphSeries<DataPoint> series = new LineGraphSeries<DataPoint>(
				new DataPoint[] { new DataPoint(0, datain[0]),
						new DataPoint(1, datain[1]), new DataPoint(2, datain[2]) });
		graphView.addSeries(series);
	}

	@Override
	public String getCodResp() {
		String cod;
		if (valor.getText().length() != 0) {
			cod = valor.getText().toString();
		} else {
			cod = "-1";
		}
		return cod;
	}
	
	@Override
	public String getResp() {
		return valor.getText().toString();
	}
	
	@Override
	public void setResp(String resp) {
	}

	@Override
	public void setFocus() {
	}

}
