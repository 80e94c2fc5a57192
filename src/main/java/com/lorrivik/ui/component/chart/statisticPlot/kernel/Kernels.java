/*
 * Three kernels usable by KernelDensity: a flat box and a triangle, both zero outside [-1, 1], and
 * the standard normal curve, which is never cut off.
 */
package com.lorrivik.ui.component.chart.statisticPlot.kernel;

public enum Kernels implements Kernel {

    UNIFORM {

        @Override
        public float fn(float mu) {
            return 0.5f * indicator(mu);
        }
    },
    TRIANGULAR {

        @Override
        public float fn(float mu) {
            return (1 - Math.abs(mu)) * indicator(mu);
        }

    },

    GAUSSIAN {

        @Override
        public float fn(float mu) {
            final double exp = Math.exp(-0.5 * Math.pow(mu, 2));
            return (float) ((1 / Math.sqrt(2 * Math.PI)) * exp);
        }

    };

    /**
     * Returns 1 at |x| = 1 too, so both ends of the interval are included.
     */
    float indicator(float x) {
        return Math.abs(x) > 1 ? 0 : 1;
    }

}
