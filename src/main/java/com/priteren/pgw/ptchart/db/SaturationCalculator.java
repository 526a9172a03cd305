/*
 * Answers saturation lookups against a per-refrigerant table of psi, dew and bubble rows, where
 * the table name is passed in by the caller. Each lookup converts its input to the table's scale,
 * lets SQLite rank the two rows nearest to it, and draws a line through those two rows.
 * isOutOfTableRange bounds the pressure side by the lowest and highest psi. Every method catches
 * SQL and parse errors and falls back to a default, true or 0, so callers get a value on every
 * path.
 */
package com.priteren.pgw.ptchart.db;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.priteren.pgw.ptchart.db.dao.ChartDao;
import com.priteren.pgw.ptchart.model.RefrigerantModel;
import com.priteren.pgw.ptchart.model.RefsValueModel;
import com.priteren.pgw.utils.PressureConverter;
import com.priteren.pgw.utils.PressureUnits2;
import com.priteren.pgw.utils.TemperatureConverter;

import java.sql.SQLException;
import java.util.List;

/**
 * 制冷剂饱和表查询：压力对应的饱和温度、温度对应的饱和压力（工作台、PT 图和冷热指示共用）
 */
public class SaturationCalculator {

    private final String tag = "SaturationCalculator";
    private final Context context;
    private final ChartDao<RefrigerantModel, Integer> pTChartDao;

    public SaturationCalculator(Context context, ChartDao<RefrigerantModel, Integer> pTChartDao) {
        this.context = context;
        this.pTChartDao = pTChartDao;
    }

    /**
     * Converts the input from unit_position to psi and tests it against the lowest and highest psi
     * at or above -8. Example: rows from -8 to 500 psi with an input of 600 psi give true.
     */
    public boolean isOutOfTableRange(float pressure_unit_val, int unit_position, String pt_table_name) {
        // The result is true (out of range) on every failure path: empty table name, missing
        // table, no rows, SQL error or unparsable psi. It is false only when the converted value
        // lies within the table's psi span.
        boolean flag = true;
        if (TextUtils.isEmpty(pt_table_name)) {
            Log.v(tag, "table name is null");
            return flag;
        }
        List<String[]> cursor;
        String sql = null;
        float psi_val = pressure_unit_val;
        try {
            if (!pTChartDao.tableExists()) {
                Log.e(tag, "table not exist");
                return flag;
            }

            // unit_position is the source unit code; the target is the psi code looked up from its
            // label.
            psi_val = PressureConverter.convertPressure(
                    48, psi_val, unit_position,
                    PressureUnits2.getPressureUnitCode(48, "psi"));

            // The -8 psi floor is the same filter the lookups and the P/T page use, so range and
            // interpolation work on the same rows.
            sql = "SELECT psi, dew,bubble from " + pt_table_name
                    + " where psi >= -8 " + "order by psi";
            Log.i(tag, sql);
            cursor = pTChartDao.queryRaw(sql, new String[0]).getResults();

            if (cursor.size() <= 0) {
                Log.e(tag, "table data is null ");
                return flag;
            }

            // Rows are ordered by psi, so the first and last rows give the table's minimum and
            // maximum psi.
            float psi_min = Float.parseFloat(cursor.get(0)[0]);
            float psi_max = Float.parseFloat(cursor.get(cursor.size() - 1)[0]);

            if (psi_min <= psi_val && psi_val <= psi_max) {
                flag = false;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            Log.e(tag, e.getLocalizedMessage(), e);
        }

        return flag;
    }


    /**
     * Converts the pressure to psi and lets SQLite order rows by absolute distance to it, keeping
     * two. The two rows need not lie on both sides of the input. The result is in the table's
     * temperature scale, or 0 when no result can be formed.
     */
    public float calcTemperatureAtPressure(float pressure_unit_val,
                                            int unit_position, String pt_table_name, boolean isDew,
                                            boolean isBubble) {
        Log.i(tag, "queryCalcDatas called!");
        List<String[]> cursor;

        int psi;
        float t_dew = 0;
        float t_bubble = 0;
        float result_t = 0f;
        String sql = null;
        float psi_val = pressure_unit_val;

        try {
            if (!pTChartDao.tableExists()) {
                Log.e(tag, "table not exist");
                return result_t;
            }

            psi_val = PressureConverter.convertPressure(
                    48, psi_val, unit_position,
                    PressureUnits2.getPressureUnitCode(48, "psi"));

            // psi_val goes into the SQL text as a float literal; rows at equal distance come back
            // in whatever order SQLite gives.
            sql = "SELECT psi, dew, bubble from " + pt_table_name + " where psi >= -8 "
                    + "order by abs(psi - " + psi_val + ") asc limit 2 ";
            Log.i(tag, sql);
            cursor = pTChartDao.queryRaw(sql, new String[0]).getResults();
            if (cursor.size() <= 0) {
                Log.e(tag, "table data is null ");
                return result_t;
            }

            // Two slots to match limit 2, so i never goes past 1.
            RefsValueModel[] datas = new RefsValueModel[2];
            RefsValueModel model = null;
            for (int i = 0; i < cursor.size(); i++) {
                String[] column_val = cursor.get(i);
                // Short rows keep their slot with an empty model, so the index into datas still
                // matches the row order.
                if (column_val.length < 3) {
                    model = new RefsValueModel();
                    datas[i] = model;
                    continue;
                }
                String t_psi_t = column_val[0];
                String t_dew_t = column_val[1];
                String t_bubble_t = column_val[2];

                // The psi column is parsed as an int, so a fractional psi value throws
                // NumberFormatException, and the method then returns 0.
                psi = Integer.parseInt(t_psi_t);

                // An empty dew or bubble cell reads as 0.0 instead of failing the parse.
                t_dew_t = TextUtils.isEmpty(t_dew_t) ? "0.0" : t_dew_t;
                t_dew = Float.parseFloat(t_dew_t);

                t_bubble_t = TextUtils.isEmpty(t_bubble_t) ? "0.0"
                        : t_bubble_t;
                t_bubble = Float.parseFloat(t_bubble_t);

                model = new RefsValueModel(psi, t_dew, t_bubble);
                datas[i] = model;
            }
            // With only one matching row, datas[1] stays null and the method returns 0. A return
            // of 0 cannot be told apart from a real result of 0 or from any failure path.
            if (datas != null && datas.length >= 2 && datas[0] != null
                    && datas[1] != null) {
                RefsValueModel prevModel = datas[0];
                RefsValueModel nextModel = datas[1];
                int prev_psi = prevModel.getPsi();
                float prev_t = prevModel.getDew();
                int next_psi = nextModel.getPsi();
                float next_t = nextModel.getDew();
                // The bubble column is used only when both flags are true. Every other combination
                // uses dew.
                if (isDew && isBubble) {
                    prev_t = prevModel.getBubble();
                    next_t = nextModel.getBubble();
                }
                // linear interpolation between the two nearest table rows
                if (prev_psi != next_psi) {
                    // The two nearest rows define a line, and psi_val is put into it. Example:
                    // rows (10 psi, 20) and (20 psi, 30) with psi_val 15 give k = 1, b = 10 and a
                    // result of 25. If both rows lie on one side of psi_val, as at the ends of the
                    // table, the result is extrapolated.
                    float k = (prev_t - next_t) / (prev_psi - next_psi);
                    float b = ((prev_psi * next_t) - (next_psi * prev_t))
                            / (prev_psi - next_psi);
                    // When both rows have the same psi this block is skipped, which avoids
                    // dividing by zero and leaves result_t at 0.
                    result_t = k * psi_val + b;
                }
            }
        } catch (SQLException e) {
            Log.e(tag, e.getLocalizedMessage(), e);
        } catch (NumberFormatException e) {
            Log.e(tag, e.getLocalizedMessage(), e);
        }
        return result_t;
    }


    /**
     * Inverse of calcTemperatureAtPressure: the temperature is matched against the dew or bubble
     * column, and the two nearest rows give a line from temperature to psi. Returns 0 when no
     * result can be formed.
     */
    public float calcPressureAtTemperature(float temperature,
                                            int unit_position, String pt_table_name, boolean isDew,
                                            boolean isBubble) {
        Log.i(tag, "queryCalcDatas called!");
        List<String[]> cursor;

        int psi;
        float t_dew = 0;
        float t_bubble = 0;
        float result_p = 0f;
        String sql = null;
        float t_val = temperature;

        try {
            if (!pTChartDao.tableExists()) {
                Log.e(tag, "table not exist");
                return result_p;
            }

            // Unless unit_position is 48, the temperature goes through TemperatureConverter with
            // the ℉ and ℃ symbols before it is matched against the table.
            if (unit_position != 48) {

                // After this step t_val is on the same scale as the table's dew and bubble
                // columns, so both the SQL ranking and the line below use it.
                t_val = TemperatureConverter
                        .convertTemperature(context, t_val,
                                "\u2109",
                                "\u2103");
            }

            // This matches the same dew or bubble choice as calcTemperatureAtPressure, but ranks
            // the rows by their distance in temperature.
            if (isDew && isBubble) {
                sql = "SELECT psi, dew, bubble from " + pt_table_name + " where psi >= -8 "
                        + "order by abs(bubble - " + t_val + ") asc limit 2 ";
            } else {
                sql = "SELECT psi, dew, bubble from " + pt_table_name + " where psi >= -8 "
                        + "order by abs(dew - " + t_val + ") asc limit 2 ";
            }

            Log.i(tag, sql);
            cursor = pTChartDao.queryRaw(sql, new String[0]).getResults();
            if (cursor.size() <= 0) {
                Log.e(tag, "table data is null ");
                return result_p;
            }

            // Filled the same way as in calcTemperatureAtPressure: short rows keep their slot with
            // an empty model.
            RefsValueModel[] datas = new RefsValueModel[2];
            RefsValueModel model = null;
            for (int i = 0; i < cursor.size(); i++) {
                String[] column_val = cursor.get(i);
                if (column_val.length < 3) {
                    model = new RefsValueModel();
                    datas[i] = model;
                    continue;
                }
                String t_psi_t = column_val[0];
                String t_dew_t = column_val[1];
                String t_bubble_t = column_val[2];

                // psi is parsed as a whole number here too, so the interpolated pressure is built
                // from integer psi rows.
                psi = Integer.parseInt(t_psi_t);

                t_dew_t = TextUtils.isEmpty(t_dew_t) ? "0.0" : t_dew_t;
                t_dew = Float.parseFloat(t_dew_t);

                t_bubble_t = TextUtils.isEmpty(t_bubble_t) ? "0.0"
                        : t_bubble_t;
                t_bubble = Float.parseFloat(t_bubble_t);

                model = new RefsValueModel(psi, t_dew, t_bubble);
                datas[i] = model;
            }
            if (datas != null && datas.length >= 2 && datas[0] != null
                    && datas[1] != null) {
                RefsValueModel prevModel = datas[0];
                RefsValueModel nextModel = datas[1];
                int prev_psi = prevModel.getPsi();
                float prev_t = prevModel.getDew();
                int next_psi = nextModel.getPsi();
                float next_t = nextModel.getDew();
                if (isDew && isBubble) {
                    prev_t = prevModel.getBubble();
                    next_t = nextModel.getBubble();
                }
                // linear interpolation between the two nearest table rows
                if (prev_t != next_t) {
                    // The same interpolation with the axes swapped. Example: rows (20, 10 psi) and
                    // (30, 20 psi) with t_val 25 give k = 1, b = -10 and a result of 15. The
                    // result stays on the table's psi column scale and is not converted back to
                    // unit_position.
                    float k = (prev_psi - next_psi) / (prev_t - next_t);
                    float b = ((prev_t * next_psi) - (next_t * prev_psi))
                            / (prev_t - next_t);
                    // When both rows have the same temperature, the block above is skipped to
                    // avoid dividing by zero, and 0 is returned.
                    result_p = k * t_val + b;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            Log.e(tag, e.getLocalizedMessage(), e);
        }

        // The value is 0 on every failure path, which callers cannot tell apart from a real 0 psi.
        return result_p;
    }
}
