/*
 * Stand-in for the maker's native ETM exercise-test measurement library, which cannot be had. It
 * exports every function that ETMNativeInterface declares. The rhythm of each lead (ETM lead ids
 * 1..47, 48 = pacemaker) is searched for QRS complexes with the detector of qrs_detect.h (primed on a first pass); with
 * fewer than four the measurement fails with 6 (rest) or 106 (exercise). The beats that fit the
 * average window are averaged with the R trigger at a third of the window. The fiducial points
 * come from the summed activity of all leads: QRS onset and offset where the slope falls below
 * 10 % of its peak within 100 ms of it, P and T as the largest deviations before and after the QRS and their ends
 * where the deviation falls below a fifth of it: P from the isoelectric level (the flattest point
 * in the 40 ms before QRS onset) and not before the previous beat's T end, T from the level at QRS
 * onset. Amplitudes are taken against the level at QRS onset, durations in ms. An exercise test
 * averages each window into the running average
 * (REFERENCE starts it anew). Rhythm VA is the rhythm less the average beat at each trigger, AA
 * the average beat at each trigger. No interpretation or advice statements are made (empty
 * lists); the Wellens table holds the J+60 ms deviations of the leads that face each coronary
 * territory. Values of 10000 mean "no result". Return codes as in ETMNativeException.
 */
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#include "qrs_detect.h"

#define LEADS 49
#define PACEMAKER 48
#define GLOBALS 64
#define LEAD_MEAS 100
#define NONE 10000
#define MAX_BEATS 256
#define OK 0
#define NULLPTR 1
#define BADSAMPFREQ 2
#define BADMEDBUFFLEN 4
#define BADRHYBUFFLEN 5
#define TOOFEWQRS 6
#define GLOBMEASERROR 8
#define EXERCISE 100
#define BADPHASE 0x6C

typedef struct {
    short data[32];
    int fs, rhythmLen, avgLen;
    int32_t *rhythm[LEADS];
    int16_t *median[LEADS], *medianP[LEADS], *va[LEADS], *aa[LEADS];
    long beats[MAX_BEATS];
    int beatCount, averaged;
    int glob[GLOBALS];
    int lead[LEADS][LEAD_MEAS];
    uint16_t interp[1], advice[1];
    int16_t wellens[7 * 14];
} ETM;

static int opened;

int ETM_Open(void) { opened = 1; return OK; }
int ETM_IsOpen(void) { return opened; }
void ETM_Close(void) { opened = 0; }

static void clear_results(ETM *e)
{
    for (int i = 0; i < GLOBALS; i++) {
        e->glob[i] = NONE;
    }
    for (int l = 0; l < LEADS; l++) {
        for (int m = 0; m < LEAD_MEAS; m++) {
            e->lead[l][m] = NONE;
        }
    }
    memset(e->wellens, 0, sizeof(e->wellens));
}

void *OpenETMIntf(void)
{
    ETM *e = calloc(1, sizeof(ETM));
    if (e != NULL) {
        clear_results(e);
    }
    return e;
}

static void free_buffers(ETM *e)
{
    for (int l = 0; l < LEADS; l++) {
        free(e->rhythm[l]); free(e->median[l]); free(e->medianP[l]); free(e->va[l]); free(e->aa[l]);
        e->rhythm[l] = NULL; e->median[l] = NULL; e->medianP[l] = NULL; e->va[l] = NULL; e->aa[l] = NULL;
    }
}

int8_t CloseETMIntf(ETM *e)
{
    if (e == NULL) {
        return NULLPTR;
    }
    free_buffers(e);
    free(e);
    return OK;
}

int8_t ResetETM(ETM *e)
{
    if (e == NULL) {
        return NULLPTR;
    }
    free_buffers(e);
    e->averaged = 0;
    e->beatCount = 0;
    clear_results(e);
    return OK;
}

int8_t SetETMData(ETM *e, short value, short key)
{
    if (e == NULL) {
        return NULLPTR;
    }
    if (key < 1 || key > 21) {
        return 9;
    }
    if (key == 1 && value != 500 && value != 1000) {
        return BADSAMPFREQ;
    }
    if (key == 3 && (value < 1 || (e->fs > 0 && value > 10 * e->fs))) {
        return BADRHYBUFFLEN;
    }
    if (key == 4 && (value < 1 || (e->fs > 0 && value > 2 * e->fs))) {
        return BADMEDBUFFLEN;
    }
    if ((key == 3 && value != e->rhythmLen) || (key == 4 && value != e->avgLen)) {
        free_buffers(e);
        e->averaged = 0;
    }
    e->data[key] = value;
    e->fs = e->data[1];
    e->rhythmLen = e->data[3];
    e->avgLen = e->data[4];
    return OK;
}

int8_t VerionInfoETM(long *version, char *build)
{
    if (version == NULL) {
        return NULLPTR;
    }
    *version = 0x01000000L;
    if (build != NULL) {
        strcpy(build, "ETM stand-in");
    }
    return OK;
}

int GetGlobMeasETM(ETM *e, int id)
{
    return (e == NULL || id < 0 || id >= GLOBALS) ? NONE : e->glob[id];
}

int ETM_SetGlobMeas(ETM *e, int id, int value)
{
    if (e == NULL || id < 0 || id >= GLOBALS) {
        return NULLPTR;
    }
    e->glob[id] = value;
    return OK;
}

int GetLeadMeasETMNew(ETM *e, int leadId, int measId)
{
    return (e == NULL || leadId < 1 || leadId >= LEADS || measId < 0 || measId >= LEAD_MEAS) ? NONE : e->lead[leadId][measId];
}

/* The limits are kept for the caller and not applied by the stand-in. */
int ETM_SetGlobLow(ETM *e, int code, int value) { return e == NULL || code < 0 ? NULLPTR : OK; }
int ETM_SetGlobHigh(ETM *e, int code, int value) { return e == NULL || code < 0 ? NULLPTR : OK; }
int ETM_SetLeadLow(ETM *e, int code, int offset, int value) { return e == NULL || code < 0 ? NULLPTR : OK; }
int ETM_SetLeadHigh(ETM *e, int code, int offset, int value) { return e == NULL || code < 0 ? NULLPTR : OK; }

static int16_t *buffer16(int16_t **slot, int length)
{
    if (*slot == NULL) {
        *slot = calloc((size_t) (length > 0 ? length : 1), sizeof(int16_t));
    }
    return *slot;
}

int16_t *GetMedianLeadsETM(ETM *e, short lead) { return e == NULL || lead < 1 || lead >= LEADS ? NULL : buffer16(&e->median[lead], e->avgLen); }
int16_t *GetMedianPLeadsETM(ETM *e, short lead) { return e == NULL || lead < 1 || lead >= LEADS ? NULL : buffer16(&e->medianP[lead], e->avgLen); }
int16_t *GetETMRhythmVA(ETM *e, short lead) { return e == NULL || lead < 1 || lead >= LEADS ? NULL : buffer16(&e->va[lead], e->rhythmLen); }
int16_t *GetETMRhythmAA(ETM *e, short lead) { return e == NULL || lead < 1 || lead >= LEADS ? NULL : buffer16(&e->aa[lead], e->rhythmLen); }
uint16_t *GetInterpCodeETM(ETM *e) { return e == NULL ? NULL : e->interp; }

void *GetDataAddress(ETM *e, short type)
{
    if (e == NULL) {
        return NULL;
    }
    return type == 16 ? (void *) e->wellens : (void *) e->advice;
}

int8_t SetETMRhythmLong(ETM *e, const int32_t *data, short lead)
{
    if (e == NULL || data == NULL || lead < 1 || lead >= LEADS) {
        return NULLPTR;
    }
    if (e->rhythmLen < 1) {
        return BADRHYBUFFLEN;
    }
    if (e->rhythm[lead] == NULL) {
        e->rhythm[lead] = calloc((size_t) e->rhythmLen, sizeof(int32_t));
    }
    memcpy(e->rhythm[lead], data, sizeof(int32_t) * (size_t) e->rhythmLen);
    return OK;
}

int8_t SetETMRhythm(ETM *e, const int16_t *data, short lead)
{
    if (e == NULL || data == NULL || lead < 1 || lead >= LEADS || e->rhythmLen < 1) {
        return NULLPTR;
    }
    int32_t *wide = malloc(sizeof(int32_t) * (size_t) e->rhythmLen);
    for (int i = 0; i < e->rhythmLen; i++) {
        wide[i] = data[i];
    }
    const int8_t result = SetETMRhythmLong(e, wide, lead);
    free(wide);
    return result;
}

int8_t SetMedianLeadsETM(ETM *e, const int16_t *data, short lead)
{
    if (e == NULL || data == NULL || lead < 1 || lead >= LEADS) {
        return NULLPTR;
    }
    if (e->avgLen < 1) {
        return BADMEDBUFFLEN;
    }
    memcpy(buffer16(&e->median[lead], e->avgLen), data, sizeof(int16_t) * (size_t) e->avgLen);
    e->averaged = 1;
    return OK;
}

static int ms(const ETM *e, int samples) { return (int) lround(samples * 1000.0 / e->fs); }
static int samples(const ETM *e, int millis) { return (int) lround(millis * e->fs / 1000.0); }
/* Mean RR interval of the triggers in samples; needs two or more beats. */
static double mean_rr(const ETM *e) { return (double) (e->beats[e->beatCount - 1] - e->beats[0]) / (e->beatCount - 1); }

/* Finds the QRS triggers of all rhythm leads; a first pass primes the threshold. */
static int detect(ETM *e)
{
    QRS_DETECTOR q;
    qrs_reset(&q);
    for (int pass = 0; pass < 2; pass++) {
        const double peak = q.peak;
        qrs_reset(&q);
        q.peak = peak;
        e->beatCount = 0;
        for (int i = 0; i < e->rhythmLen; i++) {
            double x[LEADS];
            int n = 0;
            for (int l = 1; l < LEADS; l++) {
                if (l != PACEMAKER && e->rhythm[l] != NULL) {
                    x[n++] = e->rhythm[l][i];
                }
            }
            if (qrs_step(&q, x, NULL, n, e->fs) && e->beatCount < MAX_BEATS) {
                e->beats[e->beatCount++] = i;
            }
        }
    }
    return e->beatCount;
}

/* Averages the beats that fit the window into the median (weight of the new average: 1/(n+1)). */
static int average(ETM *e, int weightOld)
{
    const int pre = e->avgLen / 3;
    int used = 0;
    double *sum = calloc((size_t) e->avgLen, sizeof(double));
    for (int l = 1; l < LEADS; l++) {
        if (l == PACEMAKER || e->rhythm[l] == NULL) {
            continue;
        }
        memset(sum, 0, sizeof(double) * (size_t) e->avgLen);
        used = 0;
        for (int b = 0; b < e->beatCount; b++) {
            const long start = e->beats[b] - pre;
            if (start >= 0 && start + e->avgLen <= e->rhythmLen) {
                for (int i = 0; i < e->avgLen; i++) {
                    sum[i] += e->rhythm[l][start + i];
                }
                used++;
            }
        }
        if (used == 0) {
            break;
        }
        int16_t *m = buffer16(&e->median[l], e->avgLen);
        for (int i = 0; i < e->avgLen; i++) {
            m[i] = (int16_t) lround((m[i] * (double) weightOld + sum[i] / used) / (weightOld + 1));
        }
    }
    free(sum);
    return used;
}

/* Summed absolute deviation of all median leads from their level at index base. */
static double deviation(const ETM *e, int i, int base)
{
    double sum = 0.0;
    for (int l = 1; l < LEADS; l++) {
        if (e->median[l] != NULL && l != PACEMAKER) {
            sum += fabs((double) e->median[l][i] - e->median[l][base]);
        }
    }
    return sum;
}

static double activity(const ETM *e, int i)
{
    double sum = 0.0;
    for (int l = 1; l < LEADS; l++) {
        if (e->median[l] != NULL && l != PACEMAKER && i > 0 && i + 1 < e->avgLen) {
            sum += fabs((double) e->median[l][i + 1] - e->median[l][i - 1]);
        }
    }
    return sum;
}

/* Finds P onset/offset, QRS onset/offset and T offset in the median (globals 1..5). */
static int fiducials(ETM *e)
{
    const int r = e->avgLen / 3;
    int peak = r;
    for (int i = r - samples(e, 60); i <= r + samples(e, 60); i++) {
        if (i > 0 && i < e->avgLen && activity(e, i) > activity(e, peak)) {
            peak = i;
        }
    }
    const double limit = 0.1 * activity(e, peak);
    if (limit <= 0.0) {
        return GLOBMEASERROR;
    }
    int on = peak - samples(e, 100), off = peak + samples(e, 100);
    on = on < 1 ? 1 : on;
    off = off > e->avgLen - 2 ? e->avgLen - 2 : off;
    while (on < peak && activity(e, on) < limit) {
        on++;
    }
    while (off > peak && activity(e, off) < limit) {
        off--;
    }
    e->glob[3] = on - 1;
    e->glob[4] = off + 1;
    int tPeak = -1;
    for (int i = e->glob[4] + samples(e, 60); i < e->avgLen && i < e->glob[4] + samples(e, 450); i++) {
        if (tPeak < 0 || deviation(e, i, e->glob[3]) > deviation(e, tPeak, e->glob[3])) {
            tPeak = i;
        }
    }
    e->glob[5] = NONE;
    if (tPeak >= 0 && deviation(e, tPeak, e->glob[3]) > 50.0) {
        int t = tPeak;
        while (t < e->avgLen - 1 && deviation(e, t, e->glob[3]) > 0.2 * deviation(e, tPeak, e->glob[3])) {
            t++;
        }
        e->glob[5] = t;
    }
    /* P against the isoelectric level: the flattest point in the 40 ms before QRS onset, which
     * can lie on a Q wave's slope */
    int iso = e->glob[3];
    for (int i = e->glob[3] - 1; i > 0 && i >= e->glob[3] - samples(e, 40); i--) {
        iso = activity(e, i) < activity(e, iso) ? i : iso;
    }
    /* P is not searched before the previous beat's T end (this beat's T end less the mean RR):
     * at high rates that T wave lies within the 300 ms searched */
    int prevT = 0;
    if (e->glob[5] != NONE && e->beatCount > 1) {
        prevT = e->glob[5] - (int) lround(mean_rr(e));
        prevT = prevT < 0 ? 0 : prevT;
    }
    int pPeak = -1;
    for (int i = e->glob[3] - samples(e, 300); i < e->glob[3] - samples(e, 40); i++) {
        if (i >= prevT && (pPeak < 0 || deviation(e, i, iso) > deviation(e, pPeak, iso))) {
            pPeak = i;
        }
    }
    e->glob[1] = e->glob[2] = NONE;
    if (pPeak >= 0 && deviation(e, pPeak, iso) > 30.0) {
        const double pLimit = 0.2 * deviation(e, pPeak, iso);
        int p = pPeak;
        while (p > prevT && deviation(e, p, iso) > pLimit) {
            p--;
        }
        e->glob[1] = p;
        p = pPeak;
        while (p < e->glob[3] && deviation(e, p, iso) > pLimit) {
            p++;
        }
        e->glob[2] = p;
    }
    return OK;
}

/* Net area of a lead between two indices against its level at QRS onset. */
static double area(const ETM *e, int lead, int from, int to)
{
    double sum = 0.0;
    for (int i = from; i <= to && e->median[lead] != NULL; i++) {
        sum += e->median[lead][i] - e->median[lead][e->glob[3]];
    }
    return sum;
}

static int axis(const ETM *e, int from, int to)
{
    if (from >= NONE || to >= NONE || e->median[1] == NULL || e->median[7] == NULL) {
        return NONE;
    }
    return (int) lround(atan2(area(e, 7, from, to), area(e, 1, from, to)) * 180.0 / M_PI);
}

/* Q, R, S, R', S' amplitudes (uV) and durations (ms) of one lead from its runs of one sign. */
static void qrs_waves(ETM *e, int lead)
{
    static const int ampl[] = {9, 10, 11, 12, 13}, dur[] = {4, 5, 6, 7, 8};
    const int16_t *m = e->median[lead];
    const int base = m[e->glob[3]];
    int wave = 0, start = e->glob[3], extreme = 0, sign = 0;
    for (int i = e->glob[3]; i <= e->glob[4] + 1 && wave < 5; i++) {
        const int v = i <= e->glob[4] ? m[i] - base : 0;
        const int s = v > 20 ? 1 : (v < -20 ? -1 : 0);
        if (s != sign || i > e->glob[4]) {
            if (sign != 0) {
                if (wave == 0 && sign > 0) {
                    wave = 1;
                }
                if ((wave % 2 == 1) == (sign > 0)) {
                    e->lead[lead][ampl[wave]] = abs(extreme);
                    e->lead[lead][dur[wave]] = ms(e, i - start);
                    wave++;
                }
            }
            sign = s;
            start = i;
            extreme = v;
        } else if (abs(v) > abs(extreme)) {
            extreme = v;
        }
    }
}

static void measure_lead(ETM *e, int lead)
{
    const int16_t *m = e->median[lead];
    const int base = m[e->glob[3]];
    const int j = e->glob[4];
    for (int k = 4; k <= 8; k++) {
        e->lead[lead][k] = 0;
        e->lead[lead][k + 5] = 0;
    }
    qrs_waves(e, lead);
    e->lead[lead][3] = e->glob[11];
    e->lead[lead][14] = m[j] - base;
    static const int jIds[] = {50, 26, 51, 52, 53, 27, 54, 28, 55, 56};
    for (int k = 0; k < 10; k++) {
        const int at = j + samples(e, 10 * (k + 1));
        const int d = samples(e, 5);
        if (at + d < e->avgLen) {
            e->lead[lead][jIds[k]] = m[at] - base;
            /* slope in 100 uV/s */
            e->lead[lead][75 + k] = (int) lround((m[at + d] - m[at - d]) * e->fs / (2.0 * d) / 100.0);
        }
    }
    if (e->lead[lead][27] != NONE) {
        e->lead[lead][19] = e->lead[lead][75 + 5];
        double sum = 0.0;
        for (int i = j; i <= j + samples(e, 80); i++) {
            sum += m[i] - base;
        }
        /* uV times seconds, scaled by 1000 */
        e->lead[lead][60] = (int) lround(sum / e->fs * 1000.0);
    }
    int pMax = 0, pMin = 0, tMax = 0, tMin = 0;
    for (int i = 0; e->glob[1] != NONE && i <= e->glob[2] - e->glob[1]; i++) {
        const int v = m[e->glob[1] + i] - base;
        pMax = v > pMax ? v : pMax;
        pMin = v < pMin ? v : pMin;
    }
    for (int i = j; e->glob[5] != NONE && i <= e->glob[5]; i++) {
        const int v = m[i] - base;
        tMax = v > tMax ? v : tMax;
        tMin = v < tMin ? v : tMin;
    }
    e->lead[lead][15] = pMax;
    e->lead[lead][16] = -pMin;
    e->lead[lead][17] = tMax;
    e->lead[lead][18] = -tMin;
}

static int lv(const ETM *e, int lead, int meas)
{
    const int v = e->lead[lead][meas];
    return v >= NONE ? 0 : v;
}

/* Global measurements from the fiducial points, HR from the triggers (or as set by the caller). */
static int measure(ETM *e)
{
    if (e->glob[3] >= NONE || e->glob[4] >= NONE || e->glob[3] < 0 || e->glob[4] <= e->glob[3] || e->glob[4] >= e->avgLen) {
        return GLOBMEASERROR;
    }
    if (e->beatCount > 1) {
        const double rr = mean_rr(e);
        e->glob[6] = (int) lround(60.0 * e->fs / rr);
        e->glob[7] = ms(e, (int) lround(rr));
    }
    const int hasP = e->glob[1] < NONE, hasT = e->glob[5] < NONE;
    e->glob[8] = hasP ? ms(e, e->glob[3] - e->glob[1]) : NONE;
    e->glob[9] = hasP ? ms(e, e->glob[2] - e->glob[1]) : NONE;
    e->glob[10] = ms(e, e->glob[4] - e->glob[3]);
    e->glob[11] = hasT ? ms(e, e->glob[5] - e->glob[3]) : NONE;
    const double rrSeconds = e->glob[7] < NONE ? e->glob[7] / 1000.0 : 1.0;
    const int qt = e->glob[11];
    e->glob[12] = hasT ? (int) lround(qt / sqrt(rrSeconds)) : NONE;
    e->glob[36] = hasT ? (int) lround(qt / cbrt(rrSeconds)) : NONE;
    e->glob[37] = hasT && e->glob[6] < NONE ? (int) lround(qt + 1.75 * (e->glob[6] - 60)) : NONE;
    e->glob[38] = hasT ? (int) lround(qt + 154.0 * (1.0 - rrSeconds)) : NONE;
    e->glob[13] = hasP ? axis(e, e->glob[1], e->glob[2]) : NONE;
    e->glob[14] = axis(e, e->glob[3], e->glob[4]);
    e->glob[15] = hasT ? axis(e, e->glob[4], e->glob[5]) : NONE;
    for (int l = 1; l < LEADS; l++) {
        if (l != PACEMAKER && e->median[l] != NULL) {
            measure_lead(e, l);
        }
    }
    /* leads: I 1, III 3, aVL 6, V1 8, V3 10, V5 13, V6 15 */
    const int rV5V6 = lv(e, 13, 10) > lv(e, 15, 10) ? lv(e, 13, 10) : lv(e, 15, 10);
    e->glob[39] = lv(e, 8, 11) + rV5V6;
    e->glob[40] = lv(e, 6, 10) + lv(e, 10, 11);
    e->glob[41] = (lv(e, 1, 10) + lv(e, 3, 11)) - (lv(e, 3, 10) + lv(e, 1, 11));
    e->glob[42] = (e->glob[39] >= 3500 ? 3 : 0) + (e->glob[9] < NONE && e->glob[9] > 110 ? 1 : 0) + (e->glob[14] < -30 ? 2 : 0);
    /* Wellens table: columns I II III aVR aVL aVF V1..V6 V4R, rows LM LADp LADd RCAp RCAd LCX S3V */
    static const int column[] = {1, 2, 3, 4, 6, 7, 8, 9, 10, 11, 13, 15, 12, 0};
    static const char *faces[] = {"00011010000000", "10001011110000", "00000000111100", "01100100000010",
                                  "01100100000000", "10001000001100", "00010011000000"};
    int best = 0;
    for (int row = 0; row < 7; row++) {
        int score = 0;
        for (int c = 0; c < 14; c++) {
            const int st = faces[row][c] == '1' && column[c] > 0 ? lv(e, column[c], 27) : 0;
            e->wellens[row * 14 + c] = (int16_t) st;
            score += st > 0 ? st : 0;
        }
        best = score > best ? score : best;
    }
    e->glob[26] = e->data[14] == 1 ? best : NONE;
    return OK;
}

/* P median: the median within the P wave, zero elsewhere; VA and AA from the triggers. */
static void derived(ETM *e)
{
    const int pre = e->avgLen / 3;
    for (int l = 1; l < LEADS; l++) {
        if (l == PACEMAKER || e->median[l] == NULL) {
            continue;
        }
        int16_t *p = buffer16(&e->medianP[l], e->avgLen);
        for (int i = 0; i < e->avgLen; i++) {
            p[i] = e->glob[1] < NONE && i >= e->glob[1] && i <= e->glob[2] ? e->median[l][i] : 0;
        }
        if (e->rhythm[l] == NULL) {
            continue;
        }
        int16_t *va = buffer16(&e->va[l], e->rhythmLen), *aa = buffer16(&e->aa[l], e->rhythmLen);
        for (int i = 0; i < e->rhythmLen; i++) {
            va[i] = (int16_t) e->rhythm[l][i];
            aa[i] = 0;
        }
        for (int b = 0; b < e->beatCount; b++) {
            for (int i = 0; i < e->avgLen; i++) {
                const long at = e->beats[b] - pre + i;
                if (at >= 0 && at < e->rhythmLen) {
                    aa[at] = e->median[l][i];
                    va[at] = (int16_t) (e->rhythm[l][at] - e->median[l][i]);
                }
            }
        }
    }
}

static int analyse(ETM *e, int weightOld, int tooFew)
{
    if (e->fs < 1 || e->rhythmLen < 1 || e->avgLen < 1) {
        return tooFew == TOOFEWQRS ? BADSAMPFREQ : BADSAMPFREQ + EXERCISE;
    }
    if (detect(e) < 4 || average(e, weightOld) < 1) {
        return tooFew;
    }
    e->averaged++;
    clear_results(e);
    const int result = fiducials(e);
    if (result != OK) {
        return result;
    }
    derived(e);
    return measure(e);
}

int8_t MeasRestETM(ETM *e)
{
    return e == NULL ? NULLPTR : (int8_t) analyse(e, 0, TOOFEWQRS);
}

int8_t ReMeasRestETM(ETM *e, short pOn, short pOff, short qrsOn, short qrsOff, short tOff)
{
    if (e == NULL) {
        return NULLPTR;
    }
    if (!e->averaged || qrsOn < 0 || qrsOff <= qrsOn || qrsOff >= e->avgLen
        || (pOn >= 0 && (pOff < pOn || pOff > qrsOn)) || (tOff >= 0 && (tOff <= qrsOff || tOff >= e->avgLen))) {
        return GLOBMEASERROR;
    }
    e->glob[1] = pOn >= 0 ? pOn : NONE;
    e->glob[2] = pOn >= 0 ? pOff : NONE;
    e->glob[3] = qrsOn;
    e->glob[4] = qrsOff;
    e->glob[5] = tOff >= 0 ? tOff : NONE;
    derived(e);
    return (int8_t) measure(e);
}

int ExerciseTestETM(short phase, ETM *e)
{
    if (e == NULL) {
        return NULLPTR + EXERCISE;
    }
    switch (phase) {
        case 1:
        case 6:
        case 99:
            e->averaged = 0;
            clear_results(e);
            return OK;
        case 3:
            e->averaged = 0;
            return analyse(e, 0, TOOFEWQRS + EXERCISE);
        case 2:
        case 4:
        case 5:
            return analyse(e, e->averaged < 8 ? e->averaged : 8, TOOFEWQRS + EXERCISE);
        default:
            return BADPHASE;
    }
}
