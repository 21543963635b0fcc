/*
 * Stand-in for the maker's native SAECG (signal-averaged ECG) library, which cannot be had. It
 * exports every function that SaEcgNativeInterface declares and keeps one global session, like
 * the library. The X, Y and Z samples (microvolt, 1 kHz) are kept; beats are found with the
 * detector of qrs_detect.h on the master lead (on all three when it is automatic). Each call of
 * LAPO_Process moves on by at most one state: the first five beats are averaged into the
 * reference (REF_ACQUISITION, REF_PROCESSING, READY); then each further beat whose correlation with
 * the reference reaches the threshold is accepted into the average, the others are rejected
 * (AVG_ACQUISITION), until the maximum of beats is reached or the estimated noise (the spread of
 * the accepted beats over the square root of their number) falls below the threshold, or a manual
 * break; then AVG_PROCESSING, DONE, FILTER_PROCESSING, RESULT_PROCESSING and RESULT. The filtered
 * curves are a forward and backward first-order high pass at the cut-off and their vector
 * magnitude, in 100 nV; the QRS of the filtered vector is where it rises above three times the
 * noise, the late potential measures (LAS below 40 uV, RMS of the last 40 ms) come from it and a
 * result is pathological when two of QRS > 114 ms, LAS > 38 ms and RMS40 < 20 uV hold.
 */
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#include "qrs_detect.h"

#define PRE 200
#define LENGTH 600
#define REFERENCE_BEATS 5
#define MAX_SAMPLES (20 * 60 * 1000)
#define MAX_BEATS 1200

enum { RESET, REF_ACQUISITION, REF_PROCESSING, READY, AVG_ACQUISITION, AVG_PROCESSING, DONE, FILTER_PROCESSING, RESULT_PROCESSING, RESULT };
enum { MODE_REF = 1, MODE_AVG = 2, MODE_FILTER = 4, MODE_RESULT = 8 };

static struct {
    int open, state, masterLead, maxBeats, cutOff, manualBreak;
    float noiseThreshold, corrThreshold;
    int16_t *xyz[3];
    long count;
    QRS_DETECTOR detector;
    long beats[MAX_BEATS];
    int beatCount, nextBeat, accepted, rejected;
    double sum[3][LENGTH], sumSquares[3][LENGTH];
    int16_t reference[3][LENGTH], average[3][LENGTH], deviation[4][LENGTH], filtered[4][LENGTH];
    int referenceLength, averageLength, filteredLength;
    double noise;
    int qrsOn[9], qrsOff[9], qrsRef[9];
    int las, rms40, threshold;
} s;

int LAPO_Open(void)
{
    for (int lead = 0; lead < 3 && s.xyz[lead] == NULL; lead++) {
        s.xyz[lead] = malloc(sizeof(int16_t) * MAX_SAMPLES);
    }
    s.open = s.xyz[0] != NULL && s.xyz[1] != NULL && s.xyz[2] != NULL;
    return s.open;
}

int LAPO_IsOpen(void) { return s.open; }
const char *LAPO_GetVersion(void) { return "SAECG stand-in 1.0"; }

/* The sample buffers stay for the next session, so a late LAPO_Sampling never writes to freed memory. */
void LAPO_Close(void)
{
    s.open = 0;
    s.state = RESET;
}

void LAPO_Init(void)
{
    int16_t *xyz[3] = {s.xyz[0], s.xyz[1], s.xyz[2]};
    const int open = s.open;
    memset(&s, 0, sizeof(s));
    memcpy(s.xyz, xyz, sizeof(xyz));
    s.open = open;
    s.masterLead = -1;
    s.maxBeats = 200;
    s.cutOff = 40;
    qrs_reset(&s.detector);
}

void LAPO_SetMasterLead(int lead, int polarity) { (void) polarity; s.masterLead = lead; }
void LAPO_SetMaximumBeats(int beats) { s.maxBeats = beats; }
void LAPO_SetNoiseThreshold(float threshold) { s.noiseThreshold = threshold; }
void LAPO_SetCorrThreshold(float threshold) { s.corrThreshold = threshold; }
void LAPO_SetCutOffFreq(int frequency) { s.cutOff = frequency; }
/* Manual QRS limits are not used by the stand-in. */
void LAPO_SetQRSOn(int qrsOn) { (void) qrsOn; }
void LAPO_SetQRSRef(int qrsRef) { (void) qrsRef; }
void LAPO_SetQRSOff(int qrsOff) { (void) qrsOff; }

int8_t LAPO_Start(int8_t mode)
{
    (void) mode;
    if (!s.open) {
        return 0;
    }
    s.state = REF_ACQUISITION;
    return 1;
}

void LAPO_Stop(int8_t error) { (void) error; s.state = RESET; }
void LAPO_ManualBreak(void) { s.manualBreak = 1; }
int8_t LAPO_GetState(void) { return (int8_t) s.state; }

int8_t LAPO_Sampling(short x, short y, short z)
{
    if (s.state == RESET || s.count >= MAX_SAMPLES) {
        return 0;
    }
    const short v[3] = {x, y, z};
    double uV[3];
    for (int lead = 0; lead < 3; lead++) {
        s.xyz[lead][s.count] = v[lead];
        uV[lead] = v[lead];
    }
    const int single = s.masterLead >= 0 && s.masterLead < 3;
    if (qrs_step(&s.detector, single ? &uV[s.masterLead] : uV, NULL, single ? 1 : 3, 1000.0) && s.beatCount < MAX_BEATS) {
        s.beats[s.beatCount++] = s.count;
        s.threshold = (int) lround(0.4 * s.detector.peak);
    }
    s.count++;
    return 1;
}

int8_t LAPO_Control(void) { return (int8_t) s.state; }

/* A beat fits when its whole window has been sampled. */
static int complete(int beat) { return s.beats[beat] - PRE >= 0 && s.beats[beat] - PRE + LENGTH <= s.count; }

static double correlation(int beat)
{
    double sxy = 0, sxx = 0, syy = 0;
    for (int lead = 0; lead < 3; lead++) {
        double mx = 0, my = 0;
        for (int i = 0; i < LENGTH; i++) {
            mx += s.xyz[lead][s.beats[beat] - PRE + i];
            my += s.reference[lead][i];
        }
        mx /= LENGTH;
        my /= LENGTH;
        for (int i = 0; i < LENGTH; i++) {
            const double a = s.xyz[lead][s.beats[beat] - PRE + i] - mx, b = s.reference[lead][i] - my;
            sxy += a * b;
            sxx += a * a;
            syy += b * b;
        }
    }
    return sxx > 0 && syy > 0 ? 100.0 * sxy / sqrt(sxx * syy) : 0.0;
}

static void add_beat(int beat)
{
    for (int lead = 0; lead < 3; lead++) {
        for (int i = 0; i < LENGTH; i++) {
            const double v = s.xyz[lead][s.beats[beat] - PRE + i];
            s.sum[lead][i] += v;
            s.sumSquares[lead][i] += v * v;
        }
    }
}

/* Mean and spread of the beats added so far; the noise is the mean spread over sqrt(n). */
static void average(int16_t target[3][LENGTH], int n)
{
    double spread = 0;
    for (int lead = 0; lead < 3; lead++) {
        for (int i = 0; i < LENGTH; i++) {
            const double mean = s.sum[lead][i] / n;
            const double variance = fmax(0.0, s.sumSquares[lead][i] / n - mean * mean);
            target[lead][i] = (int16_t) lround(mean);
            s.deviation[lead][i] = (int16_t) fmin(32767.0, lround(sqrt(variance) * 10.0));
            spread += sqrt(variance);
        }
    }
    for (int i = 0; i < LENGTH; i++) {
        s.deviation[3][i] = (int16_t) fmin(32767.0, hypot(hypot(s.deviation[0][i], s.deviation[1][i]), s.deviation[2][i]));
    }
    s.noise = spread / (3.0 * LENGTH) / sqrt((double) n);
}

/* QRS onset and offset of three leads from their slope, as in the average. */
static void qrs_limits(int16_t curve[3][LENGTH], int *on, int *off)
{
    double activity[LENGTH] = {0}, peak = 0;
    for (int i = 1; i + 1 < LENGTH; i++) {
        for (int lead = 0; lead < 3; lead++) {
            activity[i] += fabs((double) curve[lead][i + 1] - curve[lead][i - 1]);
        }
        peak = fmax(peak, activity[i]);
    }
    *on = PRE - 100;
    *off = PRE + 100;
    while (*on < PRE && activity[*on] < 0.1 * peak) {
        (*on)++;
    }
    while (*off > PRE && activity[*off] < 0.1 * peak) {
        (*off)--;
    }
}

static void filter(void)
{
    const double a = exp(-2.0 * M_PI * s.cutOff / 1000.0);
    for (int lead = 0; lead < 3; lead++) {
        double y[LENGTH], x0 = s.average[lead][0], y0 = 0;
        for (int i = 0; i < LENGTH; i++) {
            y0 = a * (y0 + s.average[lead][i] - x0);
            x0 = s.average[lead][i];
            y[i] = y0;
        }
        x0 = y[LENGTH - 1];
        y0 = 0;
        for (int i = LENGTH - 1; i >= 0; i--) {
            const double x = y[i];
            y0 = a * (y0 + x - x0);
            x0 = x;
            s.filtered[lead][i] = (int16_t) fmax(-32768.0, fmin(32767.0, lround(y0 * 10.0)));
        }
    }
    for (int i = 0; i < LENGTH; i++) {
        s.filtered[3][i] = (int16_t) fmin(32767.0, hypot(hypot(s.filtered[0][i], s.filtered[1][i]), s.filtered[2][i]));
    }
    s.filteredLength = LENGTH;
}

/* QRS of the filtered vector (100 nV) and the late potential measures. */
static void results(void)
{
    const double limit = fmax(3.0 * s.noise * 10.0, 50.0);
    int on = PRE - 100, off = PRE + 150;
    while (on < PRE && s.filtered[3][on] < limit) {
        on++;
    }
    while (off > PRE && s.filtered[3][off] < limit) {
        off--;
    }
    s.qrsOn[MODE_FILTER] = s.qrsOn[MODE_RESULT] = on;
    s.qrsOff[MODE_FILTER] = s.qrsOff[MODE_RESULT] = off;
    int las = off;
    while (las > on && s.filtered[3][las] < 400) {
        las--;
    }
    s.las = off - las;
    double sum = 0;
    for (int i = off - 40; i < off; i++) {
        sum += (double) s.filtered[3][i] * s.filtered[3][i];
    }
    s.rms40 = (int) lround(sqrt(sum / 40.0) / 10.0);
}

int8_t LAPO_Process(void)
{
    switch (s.state) {
        case REF_ACQUISITION: {
            int n = 0;
            for (int b = 0; b < s.beatCount; b++) {
                n += complete(b);
            }
            if (n >= REFERENCE_BEATS) {
                s.state = REF_PROCESSING;
            }
            break;
        }
        case REF_PROCESSING: {
            int n = 0;
            for (int b = 0; b < s.beatCount && n < REFERENCE_BEATS; b++) {
                if (complete(b)) {
                    add_beat(b);
                    n++;
                }
                s.nextBeat = b + 1;
            }
            average(s.reference, n);
            s.referenceLength = LENGTH;
            qrs_limits(s.reference, &s.qrsOn[MODE_REF], &s.qrsOff[MODE_REF]);
            s.qrsRef[MODE_REF] = PRE;
            memset(s.sum, 0, sizeof(s.sum));
            memset(s.sumSquares, 0, sizeof(s.sumSquares));
            s.state = READY;
            break;
        }
        case READY:
            s.state = AVG_ACQUISITION;
            break;
        case AVG_ACQUISITION:
            while (s.nextBeat < s.beatCount && complete(s.nextBeat) && s.accepted < s.maxBeats) {
                if (correlation(s.nextBeat) >= s.corrThreshold) {
                    add_beat(s.nextBeat);
                    s.accepted++;
                } else {
                    s.rejected++;
                }
                s.nextBeat++;
            }
            if (s.accepted > 0) {
                average(s.average, s.accepted);
                s.averageLength = LENGTH;
            }
            if (s.accepted >= s.maxBeats || (s.accepted >= REFERENCE_BEATS && s.noise <= s.noiseThreshold) || (s.manualBreak && s.accepted > 0)) {
                s.state = AVG_PROCESSING;
            }
            break;
        case AVG_PROCESSING:
            qrs_limits(s.average, &s.qrsOn[MODE_AVG], &s.qrsOff[MODE_AVG]);
            s.qrsRef[MODE_AVG] = s.qrsRef[MODE_RESULT] = PRE;
            s.state = DONE;
            break;
        case DONE:
            s.state = FILTER_PROCESSING;
            break;
        case FILTER_PROCESSING:
            filter();
            s.state = RESULT_PROCESSING;
            break;
        case RESULT_PROCESSING:
            results();
            s.state = RESULT;
            break;
        default:
            break;
    }
    return (int8_t) s.state;
}

static int index_of(int8_t mode) { return mode == MODE_REF || mode == MODE_AVG || mode == MODE_FILTER || mode == MODE_RESULT ? mode : 0; }

int LAPO_GetMasterThreshold(void) { return s.threshold; }
int LAPO_GetAcceptedBeats(void) { return s.accepted; }
int LAPO_GetRejectedBeats(void) { return s.rejected; }
int LAPO_GetCutOffFreq(void) { return s.cutOff; }
int LAPO_GetQRSOn(int8_t mode) { return s.qrsOn[index_of(mode)]; }
int LAPO_GetQRSRef(int8_t mode) { return s.qrsRef[index_of(mode)]; }
int LAPO_GetQRSOff(int8_t mode) { return s.qrsOff[index_of(mode)]; }
int LAPO_GetQRSDuration(int8_t mode) { return s.qrsOff[index_of(mode)] - s.qrsOn[index_of(mode)]; }
int LAPO_GetLASDuration(int8_t mode) { return mode == MODE_FILTER || mode == MODE_RESULT ? s.las : 0; }
int LAPO_GetRMS40ms(int8_t mode) { return mode == MODE_FILTER || mode == MODE_RESULT ? s.rms40 : 0; }
int LAPO_GetEstimatedNoise(int8_t mode) { (void) mode; return (int) lround(s.noise * 10.0); }

int LAPO_GetHR(int8_t mode)
{
    (void) mode;
    return s.beatCount > 1 ? (int) lround(60000.0 * (s.beatCount - 1) / (s.beats[s.beatCount - 1] - s.beats[0])) : 0;
}

int8_t LAPO_IsPathological(int8_t mode)
{
    const int qrs = LAPO_GetQRSDuration(mode);
    return (int8_t) ((qrs > 114) + (LAPO_GetLASDuration(mode) > 38) + (LAPO_GetRMS40ms(mode) < 20) >= 2);
}

int LAPO_GetReferenceLength(void) { return s.referenceLength; }
int LAPO_GetAverageLength(void) { return s.averageLength; }
int LAPO_GetFilteredLength(void) { return s.filteredLength; }
int16_t *LAPO_GetReference(int lead) { return lead >= 0 && lead < 3 ? s.reference[lead] : NULL; }
int16_t *LAPO_GetAverage(int lead) { return lead >= 0 && lead < 3 ? s.average[lead] : NULL; }
int16_t *LAPO_GetDeviation(int lead) { return lead >= 0 && lead < 4 ? s.deviation[lead] : NULL; }
int16_t *LAPO_GetFiltered(int lead) { return lead >= 0 && lead < 4 ? s.filtered[lead] : NULL; }
