/*
 * Stand-in for the maker's native LQMLib lead quality library, which cannot be had. It exports
 * every function that LQMJnaInterface declares. Every downsampled sample goes into a window of one
 * second per lead; at the end of each window the lead is rated in microvolt: signal level as the
 * peak-to-peak range, offset level as the mean, inband noise as 1.25 times the median absolute
 * second difference (which the short QRS does not move), baseline noise as the change of the mean
 * against the window before, spike noise as the largest step. A lead is off when a sample of the
 * window was flagged off or its offset passes the threshold; a good lead (status 1) has the
 * quality 100 * S / (S + 30 * N) from its signal level S and inband noise N, 0 below 100 uV of
 * signal. The global quality is the lowest quality of the good leads. The only electrode
 * misplacement found is the exchange of the arm electrodes (L and R): lead I of negative and aVR
 * of positive main deflection, both the reverse of the normal.
 */
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define LEAD_I 1
#define LEAD_AVR 4
#define ELECTRODE_R 2
#define ELECTRODE_L 3

typedef struct {
    int leads, samplingTime_us, resolution_nV, downsample, offsetThreshold, mode, bias, state;
    int *leadType, *leadOffIn;
    int window, filled, counter, results;
    double *samples; /* leads x window */
    int *offSeen;
    double *previousMean;
    int *signal, *offset, *inband, *baseline, *spike, *status, *quality, *leadOff, *misplacement;
    int globStatus, globQuality, misplacedCount, misplaced[2];
} LQM;

int LQM_Open(void) { return 0; }
void LQM_Close(void) { }
const char *LQM_GetVersion(void) { return "LQMLib stand-in 1.0"; }

void *LQM_Construct(void) { return calloc(1, sizeof(LQM)); }

static void release(LQM *q)
{
    free(q->leadType); free(q->leadOffIn); free(q->samples); free(q->offSeen); free(q->previousMean);
    free(q->signal); free(q->offset); free(q->inband); free(q->baseline); free(q->spike);
    free(q->status); free(q->quality); free(q->leadOff); free(q->misplacement);
    q->leadType = q->leadOffIn = q->offSeen = NULL;
    q->samples = q->previousMean = NULL;
    q->signal = q->offset = q->inband = q->baseline = q->spike = q->status = q->quality = q->leadOff = q->misplacement = NULL;
}

void LQM_Destruct(LQM *q)
{
    if (q != NULL) {
        release(q);
        free(q);
    }
}

/* Allocates the per-lead results for the lead number and window that are set. */
static void allocate(LQM *q)
{
    const int n = q->leads > 0 ? q->leads : 1;
    int *types = q->leadType;
    q->leadType = NULL;
    release(q);
    q->leadType = types != NULL ? types : calloc((size_t) n, sizeof(int));
    q->leadOffIn = calloc((size_t) n, sizeof(int));
    q->offSeen = calloc((size_t) n, sizeof(int));
    q->previousMean = calloc((size_t) n, sizeof(double));
    int **results[] = {&q->signal, &q->offset, &q->inband, &q->baseline, &q->spike, &q->status, &q->quality, &q->leadOff, &q->misplacement};
    for (size_t i = 0; i < sizeof(results) / sizeof(results[0]); i++) {
        *results[i] = calloc((size_t) n, sizeof(int));
    }
    const double fs = q->samplingTime_us > 0 ? 1e6 / q->samplingTime_us : 500.0;
    q->window = (int) lround(fs / (q->downsample > 0 ? q->downsample : 1));
    q->samples = calloc((size_t) n * (size_t) (q->window > 0 ? q->window : 1), sizeof(double));
    q->filled = q->counter = q->results = 0;
    q->globStatus = q->globQuality = q->misplacedCount = 0;
}

/* Clears the data and keeps the set-up. */
void LQM_Init(LQM *q)
{
    if (q != NULL) {
        allocate(q);
        q->state = 0;
    }
}

void LQM_SetLeadNumber(LQM *q, int n)
{
    if (q != NULL && n > 0 && n != q->leads) {
        q->leads = n;
        free(q->leadType);
        q->leadType = NULL;
        allocate(q);
    }
}

void LQM_SetLeadType(LQM *q, const int *types, int n)
{
    for (int i = 0; q != NULL && types != NULL && i < n && i < q->leads; i++) {
        q->leadType[i] = types[i];
    }
}

void LQM_SetLeadOff(LQM *q, const int *off, int n)
{
    for (int i = 0; q != NULL && off != NULL && i < n && i < q->leads; i++) {
        q->leadOffIn[i] = off[i];
    }
}

void LQM_SetSampleNumber(LQM *q, int n) { (void) q; (void) n; }
void LQM_SetSamplingTime(LQM *q, int us) { if (q != NULL && us > 0) { q->samplingTime_us = us; allocate(q); } }
void LQM_SetAmplitudeResolution(LQM *q, int nV) { if (q != NULL) q->resolution_nV = nV; }
void LQM_SetDownsampleFactor(LQM *q, int factor) { if (q != NULL && factor > 0) { q->downsample = factor; allocate(q); } }
void LQM_SetProcessingMode(LQM *q, int mode) { if (q != NULL) q->mode = mode; }
void LQM_SetCorrelationBias(LQM *q, int bias) { if (q != NULL) q->bias = bias; }
void LQM_SetOffsetThreshold(LQM *q, int threshold) { if (q != NULL) q->offsetThreshold = threshold; }

int8_t LQM_GetState(LQM *q) { return q == NULL ? 0 : (int8_t) q->state; }
int8_t LQM_GetError(LQM *q) { return q == NULL ? 1 : 0; }
int LQM_GetGlobStatus(LQM *q) { return q == NULL ? 0 : q->globStatus; }
int LQM_GetGlobQuality(LQM *q) { return q == NULL ? 0 : q->globQuality; }
int *LQM_GetSignalLevel(LQM *q) { return q->signal; }
int *LQM_GetOffsetLevel(LQM *q) { return q->offset; }
int *LQM_GetInbandNoiseLevel(LQM *q) { return q->inband; }
int *LQM_GetBaselineNoiseLevel(LQM *q) { return q->baseline; }
int *LQM_GetSpikeNoiseLevel(LQM *q) { return q->spike; }
int *LQM_GetLeadStatus(LQM *q) { return q->status; }
int *LQM_GetLeadQuality(LQM *q) { return q->quality; }
int *LQM_GetLeadOffOut(LQM *q) { return q->leadOff; }
int *LQM_GetElectrodeMisplacement(LQM *q) { return q->misplacement; }
int LQM_GetMisplacedElectrodeNumber(LQM *q) { return q == NULL ? 0 : q->misplacedCount; }
int *LQM_GetMisplacedElectrode(LQM *q) { return q->misplaced; }

int LQM_GetGlobMisplacement(LQM *q)
{
    int any = 0;
    for (int i = 0; q != NULL && i < q->leads; i++) {
        any |= q->misplacement[i] != 0;
    }
    return any;
}

static int compare(const void *a, const void *b)
{
    const double x = *(const double *) a, y = *(const double *) b;
    return (x > y) - (x < y);
}

/* Sign of the largest deviation from the mean of one lead's window. */
static int polarity(const LQM *q, int lead, double mean)
{
    const double *x = q->samples + (size_t) lead * (size_t) q->window;
    double extreme = 0.0;
    for (int i = 0; i < q->window; i++) {
        extreme = fabs(x[i] - mean) > fabs(extreme) ? x[i] - mean : extreme;
    }
    return extreme > 0 ? 1 : -1;
}

static void rate(LQM *q)
{
    double *differences = malloc(sizeof(double) * (size_t) q->window);
    int lowest = 101, leadI = -1, leadAvr = -1, polarityI = 0, polarityAvr = 0;
    for (int l = 0; l < q->leads; l++) {
        const double *x = q->samples + (size_t) l * (size_t) q->window;
        double min = x[0], max = x[0], sum = 0.0, spike = 0.0;
        for (int i = 0; i < q->window; i++) {
            min = fmin(min, x[i]);
            max = fmax(max, x[i]);
            sum += x[i];
            spike = i > 0 ? fmax(spike, fabs(x[i] - x[i - 1])) : spike;
            differences[i] = i > 1 ? fabs(x[i] - 2 * x[i - 1] + x[i - 2]) : 0.0;
        }
        qsort(differences + 2, (size_t) (q->window - 2), sizeof(double), compare);
        const double mean = sum / q->window, noise = 1.25 * differences[2 + (q->window - 2) / 2];
        q->signal[l] = (int) lround(max - min);
        q->offset[l] = (int) lround(fabs(mean));
        q->inband[l] = (int) lround(noise);
        q->baseline[l] = q->results > 0 ? (int) lround(fabs(mean - q->previousMean[l])) : 0;
        q->spike[l] = (int) lround(spike);
        q->previousMean[l] = mean;
        q->leadOff[l] = q->offSeen[l] || (q->offsetThreshold > 0 && q->offset[l] > q->offsetThreshold);
        q->status[l] = !q->leadOff[l];
        q->quality[l] = max - min < 100.0 ? 0 : (int) lround(100.0 * (max - min) / ((max - min) + 30.0 * noise));
        if (q->status[l] && q->quality[l] < lowest) {
            lowest = q->quality[l];
        }
        q->offSeen[l] = 0;
        if (q->leadType[l] == LEAD_I) {
            leadI = l;
            polarityI = polarity(q, l, mean);
        } else if (q->leadType[l] == LEAD_AVR) {
            leadAvr = l;
            polarityAvr = polarity(q, l, mean);
        }
    }
    free(differences);
    q->globStatus = lowest <= 100;
    q->globQuality = q->globStatus ? lowest : 0;
    memset(q->misplacement, 0, sizeof(int) * (size_t) q->leads);
    q->misplacedCount = 0;
    if (leadI >= 0 && leadAvr >= 0 && polarityI < 0 && polarityAvr > 0 && q->signal[leadI] >= 100) {
        q->misplacement[leadI] = q->misplacement[leadAvr] = 1;
        q->misplaced[0] = ELECTRODE_R;
        q->misplaced[1] = ELECTRODE_L;
        q->misplacedCount = 2;
    }
    q->results++;
}

int8_t LQM_SamplingLong(LQM *q, const int32_t *samples, int8_t pacemaker)
{
    (void) pacemaker;
    if (q == NULL || samples == NULL || q->samples == NULL || q->window < 3) {
        return 1;
    }
    q->state = 1;
    for (int l = 0; l < q->leads; l++) {
        q->offSeen[l] |= q->leadOffIn[l] != 0;
    }
    if (q->counter++ % (q->downsample > 0 ? q->downsample : 1) != 0) {
        return 0;
    }
    for (int l = 0; l < q->leads; l++) {
        q->samples[(size_t) l * (size_t) q->window + (size_t) q->filled] = samples[l] * (q->resolution_nV / 1000.0);
    }
    if (++q->filled == q->window) {
        rate(q);
        q->filled = 0;
    }
    return 0;
}

int8_t LQM_SamplingShort(LQM *q, const int16_t *samples, int8_t pacemaker)
{
    if (q == NULL || samples == NULL) {
        return 1;
    }
    int32_t wide[64];
    for (int l = 0; l < q->leads && l < 64; l++) {
        wide[l] = samples[l];
    }
    return LQM_SamplingLong(q, wide, pacemaker);
}

int8_t LQM_Control(LQM *q)
{
    return q == NULL ? 0 : (int8_t) q->state;
}
