package app.brararen;

import android.content.Context;

import com.evnovio.belraro.R;

/**
 * Calculated data about hearing.
 */
public class HearingLossClassifier
{
    /**
     * One reference value per entry of FREQUENCIES_HZ. Thresholds must hold at least 7 values,
     * because index 6 is read, and no more than 8.
     */
    public final static double[] REFERENCE_THRESHOLDS = { -64.8, -73.9, -79.95, -81.44, -85.54, -90, -89.93, -71.6 };

    public int degreeIndex = 0;
    public double averageLoss = 0.0;

    /**
     * Loss is measured relative to the reference, and values at or below the reference count as
     * zero loss. Example at 1000 Hz: -50 minus -81.44 gives 31.44, the stored loss is -31.44, and
     * an average of 31.44 is degree 2.
     */
    public HearingLossClassifier(double[] thresholds)
    {
        double max_hl = -90.0;
        int size = thresholds.length;

        // Скорректировали de_dB данные на пороги ноль
        double[] thresholdsNrm = new double[size];
        final double max_hl_threshold = max_hl;


        for (int i = 0; i < size; i++)
        {
            double delta = thresholds[i] - REFERENCE_THRESHOLDS[i];

            delta = max_hl + delta;
            thresholdsNrm[i] = (delta < max_hl_threshold) ? max_hl_threshold : delta;
        }

        // Вычисляем потеряные слухом децибелы относительно 0-го уровня - что не услышало ухо
        double[] de_dBNrm = new double[size];

        for (int i = 0; i < size; i++)
        {
            de_dBNrm[i] = max_hl - thresholdsNrm[i];
        }

        // Вычисляем кол-во потеряных слухом децибелов в разговорном диапазоне в областях значимых частот 500, 1000, 2000 и 4000
        double cnt = de_dBNrm[2] + de_dBNrm[3] +
                de_dBNrm[4] + de_dBNrm[6];

        // Вычисляем средние значения потерянных слухом децибелов для области разговорных частот
        averageLoss = Math.abs(cnt / 4.0);


        double[] degreeMaxValues = {15, 25, 40, 55, 70, 90, 300};
        int[] degrees = {0, 1, 2, 3, 4, 5, 6};
        int i;

        // Определили категорию
        for (i = 0; i < 7; i++)
            if (averageLoss <= degreeMaxValues[i])
                break;
        degreeIndex = degrees[i];
    }


    /**
     * True for degrees 4 and above, that is, an average loss over 55.
     */
    public boolean hasSevereLoss()
    {
        return (degreeIndex > 3);
    }


    /**
     * degreeIndex indexes the resource array directly, so the array needs an entry for every
     * degree from 0 to 6.
     */
    public String getDegreeName(Context context)
    {
        String[] losses = context.getResources().getStringArray(R.array.degree_hearing_loss);
        return losses[degreeIndex];
    }

    public String getDegreeDescription(Context context)
    {
        String[] desc = context.getResources().getStringArray(R.array.description_hearing_loss);
        return desc[degreeIndex];
    }

}
