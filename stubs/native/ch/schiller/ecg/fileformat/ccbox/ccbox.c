/*
 * Stand-in for the maker's native ccbox library, which cannot be had: it finds chest-compression
 * series in delta-Z impedance data (8-bit samples at 125 or 250 Hz). The signal less its running
 * one-second mean is cut at its rising zero crossings (after falling below -2); a cycle counts when it lasts 0.3 to 1 s
 * (60 to 200 per minute) and swings at least 4 units. Four or more such cycles in a row, each
 * within a quarter of the one before, are a compression series: START_CC (1) at its first
 * crossing and END_CC (2) at its last, with the series' rate per minute. Each result has a running
 * index from 1; the Java side takes 0 for an unused slot, and unused slots stay zero. Returns 0,
 * or 1 for bad arguments.
 */
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define MAX_RESULTS 3000

typedef struct {
    int16_t index;
    uint8_t motion_type;
    uint8_t cc_rate;
    int32_t offset;
} DetectionResult;

static int add(DetectionResult *out, int n, uint8_t type, uint8_t rate, int32_t offset)
{
    if (n >= MAX_RESULTS) {
        return n;
    }
    out[n].index = (int16_t) (n + 1);
    out[n].motion_type = type;
    out[n].cc_rate = rate;
    out[n].offset = offset;
    return n + 1;
}

static int close_series(DetectionResult *out, int n, const int *crossings, int count, int fs)
{
    if (count < 5) {
        return n;
    }
    const double period = (double) (crossings[count - 1] - crossings[0]) / (count - 1);
    const int rate = (int) (60.0 * fs / period + 0.5);
    n = add(out, n, 1, (uint8_t) rate, crossings[0]);
    return add(out, n, 2, (uint8_t) rate, crossings[count - 1]);
}

int CCBoxInterfaceSEMA3_Main(const uint8_t *dz, int length, uint8_t rateHz, DetectionResult *out)
{
    const int fs = rateHz;
    if (dz == NULL || out == NULL || length < 0 || (fs != 125 && fs != 250)) {
        return 1;
    }
    memset(out, 0, sizeof(DetectionResult) * MAX_RESULTS);
    double *detrended = malloc(sizeof(double) * (size_t) (length > 0 ? length : 1));
    int *crossings = malloc(sizeof(int) * (size_t) (length > 0 ? length : 1));
    if (detrended == NULL || crossings == NULL) {
        free(detrended);
        free(crossings);
        return 1;
    }
    const int half = fs / 2;
    for (int i = 0; i < length; i++) {
        const int from = i - half < 0 ? 0 : i - half, to = i + half >= length ? length - 1 : i + half;
        double sum = 0;
        for (int k = from; k <= to; k++) {
            sum += dz[k];
        }
        detrended[i] = dz[i] - sum / (to - from + 1);
    }
    int n = 0, count = 0, lastCrossing = -1, armed = 0;
    double low = 0, high = 0;
    for (int i = 1; i < length; i++) {
        low = detrended[i] < low ? detrended[i] : low;
        high = detrended[i] > high ? detrended[i] : high;
        armed |= detrended[i] < -2;
        if (armed && detrended[i] >= 0) {
            armed = 0;
            const int period = lastCrossing < 0 ? 0 : i - lastCrossing;
            const int regular = period >= 0.3 * fs && period <= 1.0 * fs && high - low >= 4
                && (count < 2 || abs(period - (crossings[count - 1] - crossings[count - 2])) * 4 <= period);
            if (lastCrossing >= 0 && regular) {
                if (count == 0) {
                    crossings[count++] = lastCrossing;
                }
                crossings[count++] = i;
            } else {
                n = close_series(out, n, crossings, count, fs);
                count = 0;
            }
            lastCrossing = i;
            low = high = 0;
        }
    }
    n = close_series(out, n, crossings, count, fs);
    free(detrended);
    free(crossings);
    return 0;
}
