/*
 * Fits ordinary least-squares regressions with an intercept through Apache Commons Math. From
 * those fits it derives predictions, standard errors of the fit, residuals, fitted values,
 * leverages, Cook's distances and adjusted R-squared. Every public method builds a fresh
 * regression from the y and x it receives, so calls share no state and the same data is refit on
 * each call. Categorical string regressors are first turned into 0/1 indicator columns by
 * interpretCategoricalValuesAsNumbersV2, and that matrix then feeds the numeric overloads.
 * Coefficient arrays hold the intercept at index 0 and the coefficient of x column j at index j +
 * 1.
 */
package com.lorrivik.services.pipeline.algorithm.calibration;

import Jama.Matrix;

import com.lanteno.common.utils.datacube.MatrixDouble;
import com.lorrivik.services.util.MathUtil;
import com.lorrivik.services.util.MatrixUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.commons.math3.stat.regression.MillerUpdatingRegression;
import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;

public class RMultiVariantRegression {

    /**
     * Each prediction is the intercept plus the dot product of a newX row with the fitted slopes.
     * A newX row longer than the rows of x indexes past regParams and throws.
     */
    public double[] predict(double[] y, double[][] x, double[][] newX){

        OLSMultipleLinearRegression r = new OLSMultipleLinearRegression();
        r.newSampleData(y, x);

        double[] predictions = new double[newX.length];
        double[] regParams = r.estimateRegressionParameters();

        for(int i = 0; i < predictions.length; i++){
            predictions[i] = regParams[0];

            for(int j = 0; j < newX[i].length; j++){
                predictions[i] += newX[i][j] * regParams[j + 1];
            }
        }

        return predictions;
    }

    /**
     * Predictions match the three-argument overload. When seFit is set, it also returns the
     * standard error of each fitted mean, sqrt(resVar * |x0 R^-1|^2). Here x0 is the new row with
     * a leading 1, and R comes from the QR decomposition of the design matrix.
     */
    public PredictionResults predict(double[] y, double[][] x, double[][] newX, boolean seFit) {


        OLSMultipleLinearRegression r = new OLSMultipleLinearRegression();
        r.newSampleData(y, x);

        double[] predictions = new double[newX.length];
        double[] regParams = r.estimateRegressionParameters();

        for(int i = 0; i < predictions.length; i++){
            predictions[i] = regParams[0];

            for(int j = 0; j < newX[i].length; j++){
                predictions[i] += newX[i][j] * regParams[j + 1];
            }
        }

        // Residual degrees of freedom are observations minus coefficients, counting the intercept;
        // for example, 10 rows and 2 predictors give 10 - 3 = 7.
        int DoF = y.length - r.estimateRegressionParameters().length;

        if(seFit){
            // A constant column is prepended so each row lines up with the intercept-first
            // coefficient layout used by R.
            double[][] newXWithOneInHead = new double[newX.length][newX[0].length + 1];

            for(int i = 0; i < newX.length; i++){
                for(int j = 0; j < newX[i].length; j++){
                    if(j == 0) newXWithOneInHead[i][0] = 1;
                    newXWithOneInHead[i][j + 1] = newX[i][j];
                }
            }

            Matrix newXWithOneInHeadMatrix = new Matrix(newXWithOneInHead);
            int size = newXWithOneInHeadMatrix.getColumnDimension();
            double resVar = r.estimateErrorVariance();
            // This identity matrix is solved against R below to obtain R^-1.
            double[][] diag = new double[size][size];

            for(int i = 0; i < diag.length; i++){
                for(int j = 0; j < diag[i].length; j++){
                    if(i == j) diag[i][j] = 1.0;
                }
            }

            Matrix diagMatrix = new Matrix(diag);

            double[][] xWithOneInHead = new double[x.length][x[0].length + 1];

            for(int i = 0; i < x.length; i++){
                for(int j = 0; j < x[i].length; j++){
                    if(j == 0) xWithOneInHead[i][0] = 1;
                    xWithOneInHead[i][j + 1] = x[i][j];
                }
            }

            Matrix xWithOneInHeadMatrix = new Matrix(xWithOneInHead);

            // Row i is x0_i R^-1. Since R^T R = X^T X, the squared length of that row equals x0_i
            // (X^T X)^-1 x0_i^T.
            Matrix xRinv = newXWithOneInHeadMatrix.times(xWithOneInHeadMatrix.qr().getR().solve(diagMatrix));

            for(int i = 0; i < xRinv.getRowDimension(); i++){
                for(int j = 0; j < xRinv.getColumnDimension(); j++){
                    xRinv.set(i, j, Math.pow(xRinv.get(i, j), 2));
                }
            }

            double[][] resVarMatrix = new double[size][1];

            for(int i = 0; i < size; i++){
                resVarMatrix[i][0] = resVar;
            }

            // Squaring each entry and multiplying by a column filled with resVar sums every row
            // and scales it by the residual variance in one step. For example, row squares 0.2 and
            // 0.05 with resVar 4 give 1, so se is 1.
            Matrix ipMatrix = xRinv.times(new Matrix(resVarMatrix));

            double[] se = new double[ipMatrix.getRowDimension()];

            for(int i = 0; i < se.length; i++){
                se[i] = Math.sqrt(ipMatrix.get(i, 0));
            }

            // residualScale is the residual standard error; without seFit the standard errors stay
            // null and the scale is 0.
            return new PredictionResults(predictions, se, DoF, Math.sqrt(resVar));
        } else {
            return new PredictionResults(predictions, null, DoF, 0);
        }
    }

    /**
     * Cook's distance per observation is e^2 / ms * h / (1 - h)^2 / (k + 1), where ms is
     * MathUtil.getDevSq of the residuals divided by n - k - 1. For example, e = 2, ms = 1, h = 0.5
     * and k = 1 give 4 * 2 / 2 = 4. A leverage of exactly 1 divides by zero and yields Infinity or
     * NaN.
     */
    public double[] getCooksDistances(double[] y, double[][] x){
        double[] residuals = getResiduals(y, x);

        double[] leverages = getLeverages(y, x);

        int k = x[0].length;
        double ss = MathUtil.getDevSq(residuals);
        double df = y.length - k - 1;
        double ms = ss / df;
        double[] cooksDistances = new double[y.length];

        for(int i = 0; i < cooksDistances.length; i++){
            cooksDistances[i] = Math.pow(residuals[i], 2) / ms * (leverages[i] / Math.pow(1 - leverages[i], 2)) / (k + 1);
        }

        return cooksDistances;
    }

    public double[] getLeverages(double[] y, double[][] x){
        // The true flag fits an intercept, as OLSMultipleLinearRegression does by default. x[0]
        // fixes the predictor count, so x needs at least one row.
        MillerUpdatingRegression r = new MillerUpdatingRegression(x[0].length, true);

        r.addObservations(x, y);

        double[] leverages = new double[y.length];

        for(int i = 0; i < leverages.length; i++){
            leverages[i] = r.getDiagonalOfHatMatrix(x[i]);
        }

        return leverages;
    }

    public double getAdjustedRSquared(double[] y, double[][] x){
        OLSMultipleLinearRegression r = new OLSMultipleLinearRegression();
        r.newSampleData(y, x);

        return r.calculateAdjustedRSquared();
    }

    /**
     * String regressors are encoded as 0/1 indicator columns, with the first-seen level of each
     * column as the baseline, and then fitted numerically.
     */
    public double[] getFittedValues(double[] y, String[][] regressor){
        return getFittedValues(y, interpretCategoricalValuesAsNumbersV2(regressor).getMatrix());
    }

    public double[] getFittedValues(double[] y, double[][] regressor){
        OLSMultipleLinearRegression r = new OLSMultipleLinearRegression();
        r.newSampleData(y, regressor);

        double[] fittedValues = new double[y.length];
        double[] regParams = r.estimateRegressionParameters();

        for(int i = 0; i < fittedValues.length; i++){
            fittedValues[i] = regParams[0];

            for(int j = 0; j < regressor[i].length; j++){
                fittedValues[i] += regressor[i][j] * regParams[j + 1];
            }
        }

        return fittedValues;
    }

    public double[] getResiduals(double[] y, String[][] regressor){
        return getResiduals(y, interpretCategoricalValuesAsNumbersV2(regressor).getMatrix());
    }

    public double[] getResiduals(double[] y, double[][] regressor){
        OLSMultipleLinearRegression r = new OLSMultipleLinearRegression();
        r.newSampleData(y, regressor);

        return r.estimateResiduals();
    }

    /**
     * This gives the same n - p value as DoF in the seFit overload of predict.
     */
    public double getResidualDF(double[] y, double[][] regressor){
        OLSMultipleLinearRegression r = new OLSMultipleLinearRegression();
        r.newSampleData(y, regressor);

        double[] estimates = r.estimateRegressionParameters();

        return r.estimateResiduals().length - estimates.length;
    }

    /**
     * The returned regression is already loaded, so callers only query it. The level-to-column map
     * is not returned, so coefficient j + 1 belongs to indicator column j in V2 order.
     */
    public OLSMultipleLinearRegression getRegression(double[] y, String[][] regressor){
        OLSMultipleLinearRegression r = new OLSMultipleLinearRegression();
        double[][] regressors = interpretCategoricalValuesAsNumbersV2(regressor).getMatrix();

        r.newSampleData(y, regressors);

        return r;
    }

    public OLSMultipleLinearRegression getRegression(double[] y, double[][] x){
        OLSMultipleLinearRegression regressor = new OLSMultipleLinearRegression();
        regressor.newSampleData(y, x);

        return regressor;
    }

    /**
     * Pairs an indicator matrix with a map from each level string to the column that flags it. As
     * a non-static inner class, it needs an enclosing RMultiVariantRegression instance.
     */
    @NoArgsConstructor
    @AllArgsConstructor
    public class CategoricalValuesInterpretation{
        @Getter
        @Setter
        private double[][] matrix;
        @Getter
        @Setter
        private Map<String, Integer> levelToColumnIndexMap;
    }

    /**
     * Full-factorial cell encoding: every combination of the distinct levels of all factors gets
     * one column. Each row gets a 1 in the column of the combination it matches. Because levels
     * are taken from the rows themselves, every row matches exactly one combination.
     */
    double[][] interpretCategoricalValuesAsNumbers(String[][] categoricals){
        // 1. Get number of columns
        int factorsNumber = categoricals[0].length;
        // 2. Map factor levels to factor index
        Map<Integer, List<String>> factorToLevelsMap = new HashMap<>();

        for(int i = 0; i < factorsNumber; i++){
            // TreeSet orders levels by natural string order, so level index 0 is the
            // lexicographically first value.
            Set<String> levels = new TreeSet<>();

            for(String[] arr : categoricals){
                levels.add(arr[i]);
            }

            factorToLevelsMap.put(i, new ArrayList<>(levels));
        }

        int combinationsOfLevelsByAllFactor = 1;
        for(int factor : factorToLevelsMap.keySet()){
            combinationsOfLevelsByAllFactor *= factorToLevelsMap.get(factor).size();
        }

        /** Encoded combinations **/
        int[][] combinations = new int[combinationsOfLevelsByAllFactor][factorsNumber];

        // The number of times each level should be repeated in combination
        int times = combinationsOfLevelsByAllFactor;


        // Each factor's levels repeat in blocks as long as the product of the level counts of
        // later factors, cycling until all combinations are filled. For example, levels {A,B} and
        // {X,Y,Z} give 6 combinations: factor 0 fills A,A,A,B,B,B and factor 1 fills X,Y,Z,X,Y,Z.
        for(int i = 0; i < factorsNumber; i++){
            int levelsNumber = factorToLevelsMap.get(i).size();
            times = times / levelsNumber;

            int k = 0;

            for(int j = 0; j < levelsNumber; j++){
                for(int n = 0; n < times; n++){
                    combinations[k][i] = j;
                    k++;
                }

                // Start over from the first level until all combinations are filled
                if (j == levelsNumber - 1 && k != combinationsOfLevelsByAllFactor){
                    // Setting j to -1 lets the loop increment restart at level 0.
                    j = -1;
                }
            }
        }

        // The decoded combinations
        double[][] regressions = new double[categoricals.length][combinationsOfLevelsByAllFactor];

        for(int i = 0; i < combinations.length; i++){
            List<String> combination = new ArrayList<>();

            for(int j = 0; j < combinations[i].length; j++){
                combination.add(factorToLevelsMap.get(j).get(combinations[i][j]));
            }

            for(int n = 0; n < regressions.length; n++){
                boolean regression = true;

                for(int m = 0; m < categoricals[n].length; m++){
                    // A row matches a combination when each of its values equals the level at the
                    // same factor position in the combination.
                    if(!combination.get(m).equals(categoricals[n][m])){
                        regression = false;
                        break;
                    }
                }

                if(regression) regressions[n][i] = 1;

            }

        }

        // A single factor drops its first column
        if(factorsNumber == 1){
            // With one factor, each combination is a single level, so the columns are plain level
            // indicators. Because those indicators sum to the intercept column, keeping all of
            // them would make the design collinear; the lexicographically first level becomes the
            // all-zero baseline.
            MatrixDouble matrix = new MatrixDouble(regressions);
            int[] cols = new int[matrix.getColumnCount() - 1];

            int startIndex = 1;
            for(int i = 0; i < cols.length; i++){
                cols[i] = startIndex++;
            }

            return ((MatrixDouble)matrix.trimByColIndeces(cols)).getPrimitiveMatrix();
        }

        return regressions;
    }



    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    public class PredictionResults{
        private double[] predictedValues;
        private double[] standardErrors;
        private int dof;
        private double residualScale;
    }

    /**
     * Treatment coding: levels are listed per column in order of first appearance, and the first
     * becomes the all-zero baseline. Every other level gets one 0/1 column, so a factor with L
     * levels adds L - 1 columns and a single-level factor adds none.
     */
    CategoricalValuesInterpretation interpretCategoricalValuesAsNumbersV2(String[][] categoricals){
        Map<Integer, List<String>> factorToLevelsMap = new HashMap<>();

        // 1. Map categories with the corresponding levels
        for(int i = 0; i < categoricals[0].length; i++){
            String[] slice = MatrixUtil.getColumnSlice(String.class, categoricals, i);

            List<String> levels = new LinkedList<>();

            for (String level : slice) {
                if (!levels.contains(level)) {
                    levels.add(level);
                }
            }

            factorToLevelsMap.put(i, new LinkedList<>(levels));
        }

        int colsNumber = 0;
        for(int category : factorToLevelsMap.keySet()){
            int levelsNumber = factorToLevelsMap.get(category).size();

            // Both branches add levelsNumber - 1, since 2 - 1 = 1.
            if(levelsNumber == 2){
                colsNumber++;
            } else {
                colsNumber += levelsNumber - 1;
            }
        }

        int col = 0;
        // Keys are level strings alone, so a text shared by two factors keeps the column of the
        // factor processed later.
        Map<String, Integer> levelToColumnIndexMap = new HashMap<>();
        double[][] res = new double[categoricals.length][colsNumber];

        // Columns are assigned in the key iteration order of factorToLevelsMap.
        for(int category : factorToLevelsMap.keySet()){
            List<String> levels = factorToLevelsMap.get(category);
            if (levels.size() == 2) {
                String base = levels.get(0);
                String reference = levels.get(1);

                for (int row = 0; row < res.length; row++) {
                    res[row][col] = categoricals[row][category].equals(reference)
                            ? 1
                            : 0;
                    levelToColumnIndexMap.put(reference, col);
                }

                col++;
            }
            else {

                int cols = levels.size() - 1; // column levels number - 1

                // Each pass flags levels.get(1) and then removes the head. With levels [a, b, c],
                // column col marks b, column col + 1 marks c, and a stays all-zero.
                for (int i = 0; i < cols; i++) {
                    String base = levels.get(0);
                    String reference = levels.get(1);

                    for (int row = 0; row < res.length; row++) {
                        res[row][col] = categoricals[row][category].equals(reference) ? 1 : 0;
                        levelToColumnIndexMap.put(reference, col);
                    }

                    col++;
                    levels.remove(base);
                }

            }
        }

        return new CategoricalValuesInterpretation(res, levelToColumnIndexMap);
    }

}
