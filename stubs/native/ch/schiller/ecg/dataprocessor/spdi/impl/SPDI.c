/*
 * Stand-in for the maker's native SPDI spirometry library, which cannot be had. It exports every
 * function that SPDINativeInterface declares. The flow (positive when breathing out) is integrated
 * into volume and cut into breathing phases where it passes 50 ml/s; each breath is the
 * inspiration and the expiration after it. An FVC test is measured on the breath of the largest
 * expiration (FVC, FEVt from the back-extrapolated time zero, PEF, FEFx at x % of the FVC breathed
 * out, FET) and the largest inspiration (FIVC, FIVt, PIF, FIFx); an SVC test on the largest phases
 * and the tidal breaths around them; an MVV test on all expirations; a calibration on the strokes
 * of the reference syringe. Predicted values, lower limits (predicted - 1.645 RSD) and z-scores are
 * the ECCS 1993 equations for FVC, FEV1, PEF and FEV1/FVC from height, age and gender, whatever
 * normals are chosen; VC is predicted as FVC and MVV as 25 or 35 times FEV1. An exam keeps the
 * trials added to it: the best FVC and FEV1 over the trials, the other values of the trial with the
 * largest sum of both, the ATS quality grade from the acceptable trials, and the interpretation
 * (2 normal, 3 restrictive, 4 obstructive, 5 combined) from the lower limits.
 * Values: ml, ml/s, ms, ratios in 0.1 %, z-scores in 0.001; 0 (z: -9999) is "no result".
 */
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define OK 0
#define NULL_POINTER 1
#define SETUP_VALUE 6
#define DATA_SIZE 7
#define MISSING_SETUP 9
#define UNSUCCESSFUL 10
#define NO_Z (-9999)
#define MAX_BREATHS 256
#define MAX_TRIALS 16
#define THRESHOLD 50.0

#define TSTAT_NEWDATA 0x1
#define TSTAT_START_OK 0x2
#define TSTAT_EOTT_OK 0x4
#define TSTAT_EOTV_OK 0x8
#define TSTAT_ERROR 0x100
#define TSTAT_ERR_RANGE 0x200
#define TSTAT_WRN_VRFY 0x2000000

/* FVC fields in the order of FVCMeasurementStruct */
enum { FVC, FEV05, FEV10, FEV30, FEV05P, FEV10P, FEV30P, FEF0212, FEF2575, FEF7585, PEF, FEF25, FEF50, FEF75,
       FIVC, FIV10, FIV10P, FIV10PE, PIF, FIF50, FET2575, PEFLM, FEV20, FEV20P, FEV20PS, FEV05PS, FEV10PS, FEV30PS,
       FET, FEV60, FEV60P, FEV1P6, AEX, AIN, LUNGAGE, FIV05, FIV20, FIV30, FIV60, FIF25, FIF75, FIF50P, FEF2550,
       FEF5075, FIF2575, FIF2550, FIF5075, FIF7585, FIF0212, FEV10PV, FEV10PVM, FVC_FIELDS };
enum { SVC, IVC, EVC, VCMAX, VT, IRV, ERV, IC, TIN, TEX, TTOT, BF, MV, SVC_FIELDS };
enum { MVV, MVVT, MVV_BF, MVV_VT, MVV_FIELDS };
enum { TRECSET, TRECSTAT, TMESTAMP, BEXTZTIM, BEXTPFTIM, BEXTVOL, EOTVOL, VTDATNBR, FVDATNBR, FVC_INFO_FIELDS };
enum { CAL_TRECSET, CAL_TRECSTAT, CAL_TMESTAMP, CAL_VTDATNBR, CTEMP, FTEMP, RELHMD, ALTITUDE, RELPRESS, ABSPRESS, CAL_INFO_FIELDS };
enum { REFVOLUME, AVGABSFLOW, INSPVOLABS, EXPVOLABS, INSPVOLREL, EXPVOLREL, GAINCORRINSP, GAINCORREXP, BTPSGAININSP, BTPSGAINEXP, CAL_RESULT_FIELDS };

typedef struct {
    int32_t startIdx, length, extraIdx, peakIdx, peakFlow, extraVolume, beginVolume, minVolume, maxVolume, phaseVolume, eotVolume;
} PART;

typedef struct {
    PART insp, exp;
    int32_t minVolume, minIndex, maxVolume, maxIndex, breathVolume;
} BREATH;

typedef struct {
    int fvcCount, svcCount, mvvCount;
    int32_t fvcInfo[MAX_TRIALS][FVC_INFO_FIELDS], fvc[MAX_TRIALS][FVC_FIELDS], svc[MAX_TRIALS][SVC_FIELDS], mvv[MAX_TRIALS][MVV_FIELDS];
    int32_t bestFvc[FVC_FIELDS], bestSvc[SVC_FIELDS], bestMvv[MVV_FIELDS];
    int fvcQuality, svcQuality, interp[4], interpCount;
} EXAM;

typedef struct {
    int flowFs, flowReso, gain, outFs, outReso, maxTime, maxTests;
    int temperature, humidity, altitude, relPress, absPress, refVolume;
    int standard, norm, mvvFormula, ethnicCorr, ageMonths, gender, ethnic, height, weight, timeStamp;
    double *flow, *volume;
    int count, capacity, initialised;
    BREATH breaths[MAX_BREATHS];
    int breathCount;
    int32_t fvcInfo[FVC_INFO_FIELDS], fvc[FVC_FIELDS], svc[SVC_FIELDS], mvv[MVV_FIELDS];
    int32_t calInfo[CAL_INFO_FIELDS], calResult[CAL_RESULT_FIELDS];
    EXAM exam[2];
} SPDI;

static int opened;

int SPDI_Open(void) { opened = 1; return OK; }
int SPDI_IsOpen(void) { return opened; }
void SPDI_Close(void) { opened = 0; }
const char *SPDI_GetVersion(void) { return "01.000.00"; }

static void defaults(SPDI *s)
{
    free(s->flow);
    free(s->volume);
    memset(s, 0, sizeof(SPDI));
    s->flowFs = s->outFs = 200;
    s->flowReso = s->outReso = 1000;
    s->gain = 1000;
    s->maxTime = 60;
    s->maxTests = 8;
}

void *SPDI_Create(void)
{
    SPDI *s = calloc(1, sizeof(SPDI));
    if (s != NULL) {
        defaults(s);
    }
    return s;
}

int SPDI_Destroy(SPDI *s)
{
    if (s == NULL) {
        return NULL_POINTER;
    }
    free(s->flow);
    free(s->volume);
    free(s);
    return OK;
}

int SPDI_Init(SPDI *s)
{
    if (s == NULL) {
        return NULL_POINTER;
    }
    s->capacity = s->flowFs * s->maxTime;
    free(s->flow);
    free(s->volume);
    s->flow = calloc((size_t) s->capacity, sizeof(double));
    s->volume = calloc((size_t) s->capacity, sizeof(double));
    s->count = s->breathCount = 0;
    s->initialised = s->flow != NULL && s->volume != NULL;
    return s->initialised ? OK : 3;
}

int SPDI_Reset(SPDI *s)
{
    if (s == NULL) {
        return NULL_POINTER;
    }
    defaults(s);
    return OK;
}

int SPDI_ResetStates(SPDI *s)
{
    if (s == NULL) {
        return NULL_POINTER;
    }
    s->count = s->breathCount = 0;
    return OK;
}

static int reset_exam(SPDI *s, int examIdx, int which)
{
    if (s == NULL || examIdx < 0 || examIdx > 1) {
        return s == NULL ? NULL_POINTER : SETUP_VALUE;
    }
    EXAM *e = &s->exam[examIdx];
    if (which == 0) {
        e->fvcCount = 0;
        memset(e->bestFvc, 0, sizeof(e->bestFvc));
        e->fvcQuality = e->interpCount = 0;
    } else if (which == 1) {
        e->svcCount = 0;
        memset(e->bestSvc, 0, sizeof(e->bestSvc));
        e->svcQuality = 0;
    } else {
        e->mvvCount = 0;
        memset(e->bestMvv, 0, sizeof(e->bestMvv));
    }
    return OK;
}

int SPDI_ResetFVCExam(SPDI *s, int examIdx) { return reset_exam(s, examIdx, 0); }
int SPDI_ResetSVCExam(SPDI *s, int examIdx) { return reset_exam(s, examIdx, 1); }
int SPDI_ResetMVVExam(SPDI *s, int examIdx) { return reset_exam(s, examIdx, 2); }

#define SETTER(name, field, min, max) \
    int name(SPDI *s, int value) \
    { \
        if (s == NULL) { \
            return NULL_POINTER; \
        } \
        if (value < (min) || value > (max)) { \
            return SETUP_VALUE; \
        } \
        s->field = value; \
        return OK; \
    }

SETTER(SPDI_SetFlowSampFreq, flowFs, 10, 10000)
SETTER(SPDI_SetFlowAmplReso, flowReso, 1, 1000000)
SETTER(SPDI_SetOutSampFreq, outFs, 10, 10000)
/* seconds, as SPDINative passes them */
SETTER(SPDI_SetMaxTestTime, maxTime, 1, 3600)
SETTER(SPDI_SetMaxTestNumber, maxTests, 1, MAX_TRIALS)
SETTER(SPDI_SetTemperature, temperature, -50, 60)
SETTER(SPDI_SetRelHumidity, humidity, 0, 100)
SETTER(SPDI_SetAltitude, altitude, -500, 9000)
SETTER(SPDI_SetRelPressure, relPress, 0, 2000)
SETTER(SPDI_SetAbsPressure, absPress, 0, 2000)
SETTER(SPDI_SetRefVolume, refVolume, 0, 10000)
SETTER(SPDI_SetMeasStandard, standard, 0, 100)
SETTER(SPDI_SetPredNorm, norm, 0, 100)
SETTER(SPDI_SetEthnicCorr, ethnicCorr, -100, 100)
SETTER(SPDI_SetMVVFormula, mvvFormula, 0, 2)
SETTER(SPDI_SetPatAge, ageMonths, 0, 150 * 12)
SETTER(SPDI_SetPatGender, gender, 0, 2)
SETTER(SPDI_SetPatEthnic, ethnic, 0, 100)
SETTER(SPDI_SetPatHeight, height, 0, 300)
SETTER(SPDI_SetPatWeight, weight, 0, 500)
SETTER(SPDI_SetTimeStamp, timeStamp, 0, 0x7fffffff)

/* The output resolution in uL (or uL/s) per count; a negative value inverts the volume. */
int SPDI_SetOutAmplReso(SPDI *s, int value)
{
    if (s == NULL) {
        return NULL_POINTER;
    }
    if (value == 0) {
        return SETUP_VALUE;
    }
    s->outReso = value;
    return OK;
}

/* The gain in 1/1000; SPDINative sets both directions at once (which = 1000). */
int SPDI_SetFlowGainCorr(SPDI *s, int which, int value)
{
    (void) which;
    if (s == NULL) {
        return NULL_POINTER;
    }
    if (value < 500 || value > 2000) {
        return SETUP_VALUE;
    }
    s->gain = value;
    return OK;
}

static int append(SPDI *s, const int32_t *flow, int n)
{
    if (s == NULL || flow == NULL) {
        return NULL_POINTER;
    }
    if (!s->initialised) {
        return MISSING_SETUP;
    }
    if (n < 0 || s->count + n > s->capacity) {
        return DATA_SIZE;
    }
    for (int i = 0; i < n; i++) {
        const double f = flow[i] * (s->flowReso / 1000.0) * (s->gain / 1000.0);
        s->flow[s->count] = f;
        s->volume[s->count] = (s->count > 0 ? s->volume[s->count - 1] : 0.0) + f / s->flowFs;
        s->count++;
    }
    return OK;
}

int SPDI_LoadFlowData(SPDI *s, const int32_t *flow, int n, int review)
{
    (void) review;
    if (s == NULL) {
        return NULL_POINTER;
    }
    s->count = 0;
    return append(s, flow, n);
}

int SPDI_AppendFlowData(SPDI *s, const int32_t *flow, int n)
{
    return append(s, flow, n);
}

int SPDI_GetOutData(SPDI *s, int32_t *flow, int32_t *volume, int capacity)
{
    if (s == NULL || volume == NULL) {
        return -NULL_POINTER;
    }
    const int reso = abs(s->outReso), sign = s->outReso < 0 ? -1 : 1;
    int n = 0;
    for (; n < capacity; n++) {
        const long in = (long) n * s->flowFs / s->outFs;
        if (in >= s->count) {
            break;
        }
        if (flow != NULL) {
            flow[n] = (int32_t) lround(s->flow[in] * 1000.0 / reso);
        }
        volume[n] = (int32_t) lround(sign * s->volume[in] * 1000.0 / reso);
    }
    return n;
}

/* Finds the breathing phases: sign runs of the flow beyond the threshold. */
static void phases(SPDI *s)
{
    s->breathCount = 0;
    int i = 0;
    BREATH *b = NULL;
    while (i < s->count) {
        if (fabs(s->flow[i]) < THRESHOLD) {
            i++;
            continue;
        }
        const int expiring = s->flow[i] > 0;
        int start = i;
        while (start > 0 && fabs(s->flow[start - 1]) > 0.0 && (s->flow[start - 1] > 0) == expiring) {
            start--;
        }
        int end = i;
        while (end < s->count && !(expiring ? s->flow[end] <= 0.0 : s->flow[end] >= 0.0)) {
            end++;
        }
        if (!expiring || b == NULL || b->exp.startIdx >= 0) {
            if (s->breathCount == MAX_BREATHS) {
                return;
            }
            b = &s->breaths[s->breathCount++];
            memset(b, 0, sizeof(BREATH));
            b->insp.startIdx = b->exp.startIdx = -1;
        }
        PART *p = expiring ? &b->exp : &b->insp;
        p->startIdx = start;
        p->length = end - start;
        p->peakIdx = start;
        double min = s->volume[start], max = s->volume[start];
        for (int k = start; k < end; k++) {
            if (fabs(s->flow[k]) > fabs(s->flow[p->peakIdx])) {
                p->peakIdx = k;
            }
            min = fmin(min, s->volume[k]);
            max = fmax(max, s->volume[k]);
        }
        p->extraIdx = p->peakIdx;
        p->peakFlow = (int32_t) lround(fabs(s->flow[p->peakIdx]));
        p->beginVolume = (int32_t) lround(s->volume[start]);
        p->minVolume = (int32_t) lround(min);
        p->maxVolume = (int32_t) lround(max);
        p->phaseVolume = (int32_t) lround(max - min);
        const int lastSecond = end - s->flowFs > start ? end - s->flowFs : start;
        p->eotVolume = (int32_t) lround(fabs(s->volume[end - 1] - s->volume[lastSecond]));
        b->minVolume = b->minIndex = b->maxVolume = b->maxIndex = 0;
        const int from = b->insp.startIdx >= 0 ? b->insp.startIdx : b->exp.startIdx;
        for (int k = from; k < end; k++) {
            if (k == from || s->volume[k] < b->minVolume) {
                b->minVolume = (int32_t) lround(s->volume[k]);
                b->minIndex = k;
            }
            if (k == from || s->volume[k] > b->maxVolume) {
                b->maxVolume = (int32_t) lround(s->volume[k]);
                b->maxIndex = k;
            }
        }
        b->breathVolume = b->maxVolume - b->minVolume;
        i = end;
    }
}

static int largest(const SPDI *s, int expiration)
{
    int best = -1;
    for (int b = 0; b < s->breathCount; b++) {
        const PART *p = expiration ? &s->breaths[b].exp : &s->breaths[b].insp;
        const PART *q = best < 0 ? NULL : (expiration ? &s->breaths[best].exp : &s->breaths[best].insp);
        if (p->startIdx >= 0 && (q == NULL || p->phaseVolume > q->phaseVolume)) {
            best = b;
        }
    }
    return best;
}

int SPDI_GetBreathNumber(SPDI *s) { return s == NULL ? 0 : s->breathCount; }
int SPDI_GetFVCBreathIndex(SPDI *s) { return s == NULL ? -1 : largest(s, 1); }
int SPDI_GetFIVCBreathIndex(SPDI *s) { return s == NULL ? -1 : largest(s, 0); }

int SPDI_GetMaxBreathIndex(SPDI *s)
{
    int best = -1;
    for (int b = 0; s != NULL && b < s->breathCount; b++) {
        if (best < 0 || s->breaths[b].breathVolume > s->breaths[best].breathVolume) {
            best = b;
        }
    }
    return best;
}

int SPDI_GetBreathData(SPDI *s, BREATH *data, int index)
{
    if (s == NULL || data == NULL) {
        return NULL_POINTER;
    }
    if (index < 0 || index >= s->breathCount) {
        memset(data, 0, sizeof(BREATH));
        data->insp.startIdx = data->exp.startIdx = -1;
        return OK;
    }
    *data = s->breaths[index];
    return OK;
}

/* Volume breathed (in the phase's direction) t seconds after time zero. */
static double volume_after(const SPDI *s, const PART *p, double zero, double seconds, double sign)
{
    const int at = (int) lround(zero + seconds * s->flowFs);
    if (at >= p->startIdx + p->length || at < p->startIdx) {
        return 0.0;
    }
    return sign * (s->volume[at] - s->volume[(int) lround(zero)]);
}

/* Flow where the given fraction of the phase volume is breathed, and the sample index. */
static int index_at(const SPDI *s, const PART *p, double fraction, double sign)
{
    const double target = fraction * p->phaseVolume;
    for (int k = p->startIdx; k < p->startIdx + p->length; k++) {
        if (sign * (s->volume[k] - s->volume[p->startIdx]) >= target) {
            return k;
        }
    }
    return p->startIdx + p->length - 1;
}

static int32_t flow_at(const SPDI *s, const PART *p, double fraction, double sign)
{
    return (int32_t) lround(fabs(s->flow[index_at(s, p, fraction, sign)]));
}

/* Mean flow between two fractions of the phase volume. */
static int32_t mean_flow(const SPDI *s, const PART *p, double from, double to, double sign)
{
    const int a = index_at(s, p, from, sign), b = index_at(s, p, to, sign);
    return b > a ? (int32_t) lround((to - from) * p->phaseVolume * s->flowFs / (b - a)) : 0;
}

/* Mean flow between two volumes in ml. */
static int32_t mean_flow_ml(const SPDI *s, const PART *p, double from, double to, double sign)
{
    return p->phaseVolume > to ? mean_flow(s, p, from / p->phaseVolume, to / p->phaseVolume, sign) : 0;
}

static int32_t ratio(double part, double whole)
{
    return whole > 0 && part > 0 ? (int32_t) lround(1000.0 * part / whole) : 0;
}

static void measure_fvc(SPDI *s)
{
    memset(s->fvc, 0, sizeof(s->fvc));
    memset(s->fvcInfo, 0, sizeof(s->fvcInfo));
    int32_t *r = s->fvc;
    const int e = largest(s, 1), in = largest(s, 0);
    if (e >= 0) {
        const PART *p = &s->breaths[e].exp;
        /* time zero by back extrapolation of the steepest part, at the peak flow */
        const double pef = s->flow[p->peakIdx];
        double zero = p->peakIdx - (s->volume[p->peakIdx] - s->volume[p->startIdx]) / pef * s->flowFs;
        zero = zero < p->startIdx ? p->startIdx : zero;
        const double extrapolated = s->volume[(int) lround(zero)] - s->volume[p->startIdx];
        r[FVC] = p->phaseVolume;
        r[PEF] = p->peakFlow;
        const double times[] = {0.5, 1, 2, 3, 6};
        const int fev[] = {FEV05, FEV10, FEV20, FEV30, FEV60}, fevp[] = {FEV05P, FEV10P, FEV20P, FEV30P, FEV60P};
        for (int k = 0; k < 5; k++) {
            r[fev[k]] = (int32_t) lround(volume_after(s, p, zero, times[k], 1.0));
            r[fevp[k]] = ratio(r[fev[k]], r[FVC]);
        }
        r[FEV1P6] = ratio(r[FEV10], r[FEV60]);
        r[FEF25] = flow_at(s, p, 0.25, 1.0);
        r[FEF50] = flow_at(s, p, 0.50, 1.0);
        r[FEF75] = flow_at(s, p, 0.75, 1.0);
        r[FEF2575] = mean_flow(s, p, 0.25, 0.75, 1.0);
        r[FEF2550] = mean_flow(s, p, 0.25, 0.50, 1.0);
        r[FEF5075] = mean_flow(s, p, 0.50, 0.75, 1.0);
        r[FEF7585] = mean_flow(s, p, 0.75, 0.85, 1.0);
        r[FEF0212] = mean_flow_ml(s, p, 200, 1200, 1.0);
        r[FET] = (int32_t) lround((p->startIdx + p->length - zero) * 1000.0 / s->flowFs);
        r[FET2575] = (int32_t) lround((index_at(s, p, 0.75, 1.0) - index_at(s, p, 0.25, 1.0)) * 1000.0 / s->flowFs);
        s->fvcInfo[TRECSTAT] = TSTAT_NEWDATA;
        s->fvcInfo[BEXTVOL] = (int32_t) lround(extrapolated);
        s->fvcInfo[BEXTZTIM] = (int32_t) lround((zero - p->startIdx) * 1000.0 / s->flowFs);
        s->fvcInfo[EOTVOL] = p->eotVolume;
        if (extrapolated <= fmax(150.0, 0.05 * r[FVC])) {
            s->fvcInfo[TRECSTAT] |= TSTAT_START_OK;
        }
        if (r[FET] >= (s->ageMonths > 0 && s->ageMonths < 10 * 12 ? 3000 : 6000)) {
            s->fvcInfo[TRECSTAT] |= TSTAT_EOTT_OK;
        }
        if (p->eotVolume < 25) {
            s->fvcInfo[TRECSTAT] |= TSTAT_EOTV_OK;
        }
    }
    if (in >= 0) {
        const PART *p = &s->breaths[in].insp;
        const double zero = p->startIdx;
        r[FIVC] = p->phaseVolume;
        r[PIF] = p->peakFlow;
        const double times[] = {0.5, 1, 2, 3, 6};
        const int fiv[] = {FIV05, FIV10, FIV20, FIV30, FIV60};
        for (int k = 0; k < 5; k++) {
            r[fiv[k]] = (int32_t) lround(volume_after(s, p, zero, times[k], -1.0));
        }
        r[FIV10P] = ratio(r[FIV10], r[FIVC]);
        r[FIV10PE] = ratio(r[FIV10], r[FVC]);
        r[FIF25] = flow_at(s, p, 0.25, -1.0);
        r[FIF50] = flow_at(s, p, 0.50, -1.0);
        r[FIF75] = flow_at(s, p, 0.75, -1.0);
        r[FIF2575] = mean_flow(s, p, 0.25, 0.75, -1.0);
        r[FIF2550] = mean_flow(s, p, 0.25, 0.50, -1.0);
        r[FIF5075] = mean_flow(s, p, 0.50, 0.75, -1.0);
        r[FIF7585] = mean_flow(s, p, 0.75, 0.85, -1.0);
        r[FIF0212] = mean_flow_ml(s, p, 200, 1200, -1.0);
        r[FIF50P] = ratio(r[FIF50], r[FEF50]);
    }
    r[FEV10PV] = ratio(r[FEV10], fmax(r[FVC], r[FIVC]));
    s->fvcInfo[VTDATNBR] = s->fvcInfo[FVDATNBR] = s->count;
}

static void measure_svc(SPDI *s)
{
    memset(s->svc, 0, sizeof(s->svc));
    const int e = largest(s, 1), in = largest(s, 0);
    int32_t *r = s->svc;
    r[EVC] = e >= 0 ? s->breaths[e].exp.phaseVolume : 0;
    r[IVC] = in >= 0 ? s->breaths[in].insp.phaseVolume : 0;
    r[SVC] = r[EVC];
    r[VCMAX] = r[EVC] > r[IVC] ? r[EVC] : r[IVC];
    /* tidal breaths: all complete breaths but the ones with the vital capacity phases */
    double vt = 0, tin = 0, tex = 0, endExp = 0, endInsp = 0;
    int n = 0;
    for (int b = 0; b < s->breathCount; b++) {
        const BREATH *t = &s->breaths[b];
        if (b != e && b != in && t->insp.startIdx >= 0 && t->exp.startIdx >= 0) {
            vt += t->exp.phaseVolume;
            tin += t->insp.length;
            tex += t->exp.length;
            endExp += s->volume[t->insp.startIdx];
            endInsp += s->volume[t->exp.startIdx];
            n++;
        }
    }
    if (n == 0) {
        return;
    }
    double min = s->volume[0], max = s->volume[0];
    for (int k = 0; k < s->count; k++) {
        min = fmin(min, s->volume[k]);
        max = fmax(max, s->volume[k]);
    }
    /* volume rises when breathing out: the end of expiration is the top of the tidal breath */
    r[VT] = (int32_t) lround(vt / n);
    r[TIN] = (int32_t) lround(tin / n * 1000.0 / s->flowFs);
    r[TEX] = (int32_t) lround(tex / n * 1000.0 / s->flowFs);
    r[TTOT] = r[TIN] + r[TEX];
    r[BF] = r[TTOT] > 0 ? (int32_t) lround(60000.0 / r[TTOT]) : 0;
    r[MV] = (int32_t) lround(r[VT] * (60000.0 / (r[TTOT] > 0 ? r[TTOT] : 1)) / 10.0);
    r[ERV] = (int32_t) lround(max - endExp / n);
    r[IRV] = (int32_t) lround(endInsp / n - min);
    r[IC] = r[IRV] + r[VT];
}

static void measure_mvv(SPDI *s)
{
    memset(s->mvv, 0, sizeof(s->mvv));
    double volume = 0;
    int n = 0, first = -1, last = -1;
    for (int b = 0; b < s->breathCount; b++) {
        const PART *p = &s->breaths[b].exp;
        if (p->startIdx >= 0) {
            volume += p->phaseVolume;
            n++;
            first = first < 0 ? p->startIdx : first;
            last = p->startIdx + p->length;
        }
    }
    if (n < 2 || last <= first) {
        return;
    }
    const double seconds = (double) (last - first) / s->flowFs;
    s->mvv[MVV] = (int32_t) lround(volume / seconds * 60.0 / 10.0);
    s->mvv[MVVT] = (int32_t) lround(seconds * 1000.0);
    s->mvv[MVV_BF] = (int32_t) lround(n / seconds * 60.0 * 100.0);
    s->mvv[MVV_VT] = (int32_t) lround(volume / n);
}

int SPDI_ProcessFVCTest(SPDI *s, int complete) { (void) complete; if (s == NULL) return NULL_POINTER; phases(s); measure_fvc(s); return OK; }
int SPDI_ProcessSVCTest(SPDI *s, int complete) { (void) complete; if (s == NULL) return NULL_POINTER; phases(s); measure_svc(s); return OK; }
int SPDI_ProcessMVVTest(SPDI *s, int complete) { (void) complete; if (s == NULL) return NULL_POINTER; phases(s); measure_mvv(s); return OK; }

int SPDI_ProcessCALTest(SPDI *s, int complete)
{
    (void) complete;
    if (s == NULL) {
        return NULL_POINTER;
    }
    phases(s);
    memset(s->calResult, 0, sizeof(s->calResult));
    memset(s->calInfo, 0, sizeof(s->calInfo));
    const int reference = s->refVolume > 0 ? s->refVolume : 3000;
    const int e = largest(s, 1), in = largest(s, 0);
    double absFlow = 0;
    for (int k = 0; k < s->count; k++) {
        absFlow += fabs(s->flow[k]);
    }
    int32_t *r = s->calResult;
    r[REFVOLUME] = reference;
    r[AVGABSFLOW] = s->count > 0 ? (int32_t) lround(absFlow / s->count) : 0;
    r[EXPVOLABS] = e >= 0 ? s->breaths[e].exp.phaseVolume : 0;
    r[INSPVOLABS] = in >= 0 ? s->breaths[in].insp.phaseVolume : 0;
    r[EXPVOLREL] = (int32_t) lround(1000.0 * r[EXPVOLABS] / reference);
    r[INSPVOLREL] = (int32_t) lround(1000.0 * r[INSPVOLABS] / reference);
    r[GAINCORREXP] = r[EXPVOLABS] > 0 ? (int32_t) lround(1000.0 * reference / r[EXPVOLABS]) : 0;
    r[GAINCORRINSP] = r[INSPVOLABS] > 0 ? (int32_t) lround(1000.0 * reference / r[INSPVOLABS]) : 0;
    /* BTPS: body temperature and saturated vapour against the room (pressures in hPa) */
    const double t = s->temperature, pb = s->absPress > 0 ? s->absPress : 1013.25;
    const double vapour = 6.1078 * exp(17.27 * t / (t + 237.3)) * s->humidity / 100.0;
    const double btps = (273.15 + 37.0) / (273.15 + t) * (pb - vapour) / (pb - 62.7);
    r[BTPSGAINEXP] = (int32_t) lround(1000.0 * btps);
    r[BTPSGAININSP] = (int32_t) lround(1000.0 * btps);
    int32_t *info = s->calInfo;
    info[CAL_VTDATNBR] = s->count;
    info[CTEMP] = info[FTEMP] = s->temperature;
    info[RELHMD] = s->humidity;
    info[ALTITUDE] = s->altitude;
    info[RELPRESS] = s->relPress;
    info[ABSPRESS] = s->absPress;
    info[CAL_TRECSTAT] = TSTAT_NEWDATA;
    if (e < 0 || in < 0) {
        info[CAL_TRECSTAT] |= TSTAT_ERROR;
    } else if (abs(r[EXPVOLREL] - 1000) > 30 || abs(r[INSPVOLREL] - 1000) > 30) {
        info[CAL_TRECSTAT] |= TSTAT_ERR_RANGE;
    } else if (abs(r[EXPVOLREL] - r[INSPVOLREL]) > 20) {
        info[CAL_TRECSTAT] |= TSTAT_WRN_VRFY;
    }
    return OK;
}

/* ECCS 1993: coefficients of height (m), age (years) and constant, and the RSD; per gender. */
typedef struct { double h, a, c, rsd; } EQUATION;
static const EQUATION ECCS[2][4] = {
    {{5.76, -0.026, -4.34, 0.61}, {4.30, -0.029, -2.49, 0.51}, {6.14, -0.043, 0.15, 1.21}, {0, -0.18, 87.21, 7.17}},
    {{4.43, -0.026, -2.89, 0.43}, {3.95, -0.025, -2.60, 0.38}, {5.50, -0.030, -1.11, 0.90}, {0, -0.19, 89.10, 6.51}}};
enum { P_FVC, P_FEV1, P_PEF, P_RATIO };

/* Predicted value in ml, ml/s or 0.1 %, and its RSD; 0 when the patient is not known. */
static double predicted(const SPDI *s, int which, double *rsd)
{
    if (s->height <= 0 || s->ageMonths <= 0 || (s->gender != 1 && s->gender != 2)) {
        return 0.0;
    }
    const EQUATION *q = &ECCS[s->gender - 1][which];
    const double scale = which == P_RATIO ? 10.0 : 1000.0;
    *rsd = q->rsd * scale;
    return (q->h * s->height / 100.0 + q->a * s->ageMonths / 12.0 + q->c) * scale;
}

static int32_t z(const SPDI *s, int which, int32_t value)
{
    double rsd = 1.0;
    const double pred = predicted(s, which, &rsd);
    return pred > 0 && value != 0 ? (int32_t) lround((value - pred) / rsd * 1000.0) : NO_Z;
}

static void fvc_z(const SPDI *s, const int32_t *r, int32_t *out)
{
    for (int k = 0; k < FVC_FIELDS; k++) {
        out[k] = NO_Z;
    }
    out[FVC] = z(s, P_FVC, r[FVC]);
    out[FEV10] = z(s, P_FEV1, r[FEV10]);
    out[PEF] = z(s, P_PEF, r[PEF]);
    out[FEV10P] = z(s, P_RATIO, r[FEV10P]);
}

static void svc_z(const SPDI *s, const int32_t *r, int32_t *out)
{
    for (int k = 0; k < SVC_FIELDS; k++) {
        out[k] = NO_Z;
    }
    out[SVC] = z(s, P_FVC, r[SVC]);
    out[VCMAX] = z(s, P_FVC, r[VCMAX]);
}

static double mvv_predicted(const SPDI *s)
{
    double rsd;
    return predicted(s, P_FEV1, &rsd) / 1000.0 * (s->mvvFormula == 1 ? 25.0 : 35.0) * 100.0;
}

static void mvv_z(const SPDI *s, const int32_t *r, int32_t *out)
{
    const double pred = mvv_predicted(s);
    for (int k = 0; k < MVV_FIELDS; k++) {
        out[k] = NO_Z;
    }
    /* the RSD of MVV taken as a fifth of the predicted value */
    out[MVV] = pred > 0 && r[MVV] != 0 ? (int32_t) lround((r[MVV] - pred) / (0.2 * pred) * 1000.0) : NO_Z;
}

/* limit: 0 predicted, 1 lower limit */
static void fvc_prediction(const SPDI *s, int32_t *out, int limit)
{
    memset(out, 0, sizeof(int32_t) * FVC_FIELDS);
    const int fields[] = {FVC, FEV10, PEF, FEV10P};
    for (int k = 0; k < 4; k++) {
        double rsd = 0;
        const double pred = predicted(s, k, &rsd);
        out[fields[k]] = pred > 0 ? (int32_t) lround(pred - (limit ? 1.645 * rsd : 0)) : 0;
    }
}

#define STRUCT_GETTER(name, type, source, count) \
    int name(SPDI *s, int32_t *out) \
    { \
        if (s == NULL || out == NULL) { \
            return NULL_POINTER; \
        } \
        memcpy(out, s->source, sizeof(int32_t) * (count)); \
        return OK; \
    }

STRUCT_GETTER(SPDI_GetFVCTestInfo, int32_t, fvcInfo, FVC_INFO_FIELDS)
STRUCT_GETTER(SPDI_GetFVCTestResult, int32_t, fvc, FVC_FIELDS)
STRUCT_GETTER(SPDI_GetSVCTestResult, int32_t, svc, SVC_FIELDS)
STRUCT_GETTER(SPDI_GetMVVTestResult, int32_t, mvv, MVV_FIELDS)
STRUCT_GETTER(SPDI_GetCALTestInfo, int32_t, calInfo, CAL_INFO_FIELDS)
STRUCT_GETTER(SPDI_GetCALTestResult, int32_t, calResult, CAL_RESULT_FIELDS)

int SPDI_GetSVCTestInfo(SPDI *s, int32_t *out)
{
    if (s == NULL || out == NULL) {
        return NULL_POINTER;
    }
    memset(out, 0, sizeof(int32_t) * 4);
    out[1] = s->svc[VCMAX] > 0 ? TSTAT_NEWDATA : 0;
    out[3] = s->count;
    return OK;
}

int SPDI_GetMVVTestInfo(SPDI *s, int32_t *out)
{
    if (s == NULL || out == NULL) {
        return NULL_POINTER;
    }
    memset(out, 0, sizeof(int32_t) * 4);
    out[1] = s->mvv[MVV] > 0 ? TSTAT_NEWDATA : 0;
    out[3] = s->count;
    return OK;
}

int SPDI_GetFVCTestZScore(SPDI *s, int32_t *out) { if (s == NULL || out == NULL) return NULL_POINTER; fvc_z(s, s->fvc, out); return OK; }
int SPDI_GetSVCTestZScore(SPDI *s, int32_t *out) { if (s == NULL || out == NULL) return NULL_POINTER; svc_z(s, s->svc, out); return OK; }
int SPDI_GetMVVTestZScore(SPDI *s, int32_t *out) { if (s == NULL || out == NULL) return NULL_POINTER; mvv_z(s, s->mvv, out); return OK; }
int SPDI_GetFVCPredValue(SPDI *s, int32_t *out) { if (s == NULL || out == NULL) return NULL_POINTER; fvc_prediction(s, out, 0); return OK; }
int SPDI_GetFVCLimitValue(SPDI *s, int32_t *out) { if (s == NULL || out == NULL) return NULL_POINTER; fvc_prediction(s, out, 1); return OK; }

static int svc_prediction(SPDI *s, int32_t *out, int limit)
{
    if (s == NULL || out == NULL) {
        return NULL_POINTER;
    }
    double rsd = 0;
    const double pred = predicted(s, P_FVC, &rsd);
    memset(out, 0, sizeof(int32_t) * SVC_FIELDS);
    out[SVC] = out[VCMAX] = pred > 0 ? (int32_t) lround(pred - (limit ? 1.645 * rsd : 0)) : 0;
    return OK;
}

static int mvv_prediction(SPDI *s, int32_t *out, int limit)
{
    if (s == NULL || out == NULL) {
        return NULL_POINTER;
    }
    memset(out, 0, sizeof(int32_t) * MVV_FIELDS);
    out[MVV] = (int32_t) lround(mvv_predicted(s) * (limit ? 1.0 - 1.645 * 0.2 : 1.0));
    return OK;
}

int SPDI_GetSVCPredValue(SPDI *s, int32_t *out) { return svc_prediction(s, out, 0); }
int SPDI_GetSVCLimitValue(SPDI *s, int32_t *out) { return svc_prediction(s, out, 1); }
int SPDI_GetMVVPredValue(SPDI *s, int32_t *out) { return mvv_prediction(s, out, 0); }
int SPDI_GetMVVLimitValue(SPDI *s, int32_t *out) { return mvv_prediction(s, out, 1); }

static EXAM *exam(SPDI *s, int examIdx)
{
    return s != NULL && examIdx >= 0 && examIdx <= 1 ? &s->exam[examIdx] : NULL;
}

int SPDI_AddFVCTest2Exam(SPDI *s, int examIdx, const int32_t *info, const int32_t *result)
{
    EXAM *e = exam(s, examIdx);
    if (e == NULL || info == NULL || result == NULL) {
        return s == NULL || info == NULL || result == NULL ? NULL_POINTER : SETUP_VALUE;
    }
    if (e->fvcCount >= s->maxTests) {
        return DATA_SIZE;
    }
    memcpy(e->fvcInfo[e->fvcCount], info, sizeof(int32_t) * FVC_INFO_FIELDS);
    memcpy(e->fvc[e->fvcCount++], result, sizeof(int32_t) * FVC_FIELDS);
    return OK;
}

int SPDI_AddSVCTest2Exam(SPDI *s, int examIdx, const int32_t *info, const int32_t *result)
{
    EXAM *e = exam(s, examIdx);
    if (e == NULL || info == NULL || result == NULL) {
        return NULL_POINTER;
    }
    if (e->svcCount >= s->maxTests) {
        return DATA_SIZE;
    }
    memcpy(e->svc[e->svcCount++], result, sizeof(int32_t) * SVC_FIELDS);
    return OK;
}

int SPDI_AddMVVTest2Exam(SPDI *s, int examIdx, const int32_t *info, const int32_t *result)
{
    EXAM *e = exam(s, examIdx);
    if (e == NULL || info == NULL || result == NULL) {
        return NULL_POINTER;
    }
    if (e->mvvCount >= s->maxTests) {
        return DATA_SIZE;
    }
    memcpy(e->mvv[e->mvvCount++], result, sizeof(int32_t) * MVV_FIELDS);
    return OK;
}

static int acceptable(const int32_t *info)
{
    return (info[TRECSTAT] & TSTAT_START_OK) && (info[TRECSTAT] & (TSTAT_EOTT_OK | TSTAT_EOTV_OK));
}

/* ATS grades 1 A .. 6 F from the two largest FEV1 and FVC of the acceptable trials. */
static int grade(const EXAM *e)
{
    int n = 0, fvc[2] = {0, 0}, fev1[2] = {0, 0};
    for (int t = 0; t < e->fvcCount; t++) {
        if (!acceptable(e->fvcInfo[t])) {
            continue;
        }
        n++;
        const int32_t *r = e->fvc[t];
        if (r[FVC] > fvc[0]) { fvc[1] = fvc[0]; fvc[0] = r[FVC]; } else if (r[FVC] > fvc[1]) { fvc[1] = r[FVC]; }
        if (r[FEV10] > fev1[0]) { fev1[1] = fev1[0]; fev1[0] = r[FEV10]; } else if (r[FEV10] > fev1[1]) { fev1[1] = r[FEV10]; }
    }
    if (e->fvcCount == 0) {
        return 0;
    }
    if (n == 0) {
        return 6;
    }
    if (n == 1) {
        return 5;
    }
    const int spread = (fvc[0] - fvc[1]) > (fev1[0] - fev1[1]) ? fvc[0] - fvc[1] : fev1[0] - fev1[1];
    if (spread <= 150) {
        return n >= 3 ? 1 : 2;
    }
    return spread <= 200 ? 3 : (spread <= 250 ? 4 : 5);
}

int SPDI_ProcessFVCExam(SPDI *s, int examIdx)
{
    EXAM *e = exam(s, examIdx);
    if (e == NULL) {
        return s == NULL ? NULL_POINTER : SETUP_VALUE;
    }
    memset(e->bestFvc, 0, sizeof(e->bestFvc));
    int best = -1, bestFvc = 0, bestFev1 = 0;
    for (int t = 0; t < e->fvcCount; t++) {
        const int32_t *r = e->fvc[t];
        if (best < 0 || r[FVC] + r[FEV10] > e->fvc[best][FVC] + e->fvc[best][FEV10]) {
            best = t;
        }
        bestFvc = r[FVC] > bestFvc ? r[FVC] : bestFvc;
        bestFev1 = r[FEV10] > bestFev1 ? r[FEV10] : bestFev1;
    }
    e->interpCount = 0;
    e->fvcQuality = grade(e);
    if (best < 0) {
        return OK;
    }
    memcpy(e->bestFvc, e->fvc[best], sizeof(e->bestFvc));
    e->bestFvc[FVC] = bestFvc;
    e->bestFvc[FEV10] = bestFev1;
    e->bestFvc[FEV10P] = ratio(bestFev1, bestFvc);
    double rsdFvc = 0, rsdRatio = 0;
    const double fvcPred = predicted(s, P_FVC, &rsdFvc), ratioPred = predicted(s, P_RATIO, &rsdRatio);
    if (fvcPred > 0) {
        const int restrictive = bestFvc < fvcPred - 1.645 * rsdFvc;
        const int obstructive = e->bestFvc[FEV10P] < ratioPred - 1.645 * rsdRatio;
        e->interp[e->interpCount++] = restrictive && obstructive ? 5 : (obstructive ? 4 : (restrictive ? 3 : 2));
    }
    return OK;
}

static int best_of(int32_t (*trials)[SVC_FIELDS], int count, int field)
{
    int best = -1;
    for (int t = 0; t < count; t++) {
        if (best < 0 || trials[t][field] > trials[best][field]) {
            best = t;
        }
    }
    return best;
}

int SPDI_ProcessSVCExam(SPDI *s, int examIdx)
{
    EXAM *e = exam(s, examIdx);
    if (e == NULL) {
        return s == NULL ? NULL_POINTER : SETUP_VALUE;
    }
    const int best = best_of(e->svc, e->svcCount, VCMAX);
    memset(e->bestSvc, 0, sizeof(e->bestSvc));
    if (best >= 0) {
        memcpy(e->bestSvc, e->svc[best], sizeof(e->bestSvc));
    }
    /* grade by the spread of the two largest VC: A within 100 ml, B 150, C 200, D1 250, else D2 */
    int first = 0, second = 0;
    for (int t = 0; t < e->svcCount; t++) {
        const int v = e->svc[t][VCMAX];
        if (v > first) { second = first; first = v; } else if (v > second) { second = v; }
    }
    const int spread = first - second;
    e->svcQuality = e->svcCount == 0 ? 0 : (e->svcCount == 1 ? 5 : (spread <= 100 ? 1 : spread <= 150 ? 2 : spread <= 200 ? 3 : spread <= 250 ? 4 : 5));
    return OK;
}

int SPDI_ProcessMVVExam(SPDI *s, int examIdx)
{
    EXAM *e = exam(s, examIdx);
    if (e == NULL) {
        return s == NULL ? NULL_POINTER : SETUP_VALUE;
    }
    int best = -1;
    for (int t = 0; t < e->mvvCount; t++) {
        if (best < 0 || e->mvv[t][MVV] > e->mvv[best][MVV]) {
            best = t;
        }
    }
    memset(e->bestMvv, 0, sizeof(e->bestMvv));
    if (best >= 0) {
        memcpy(e->bestMvv, e->mvv[best], sizeof(e->bestMvv));
    }
    return OK;
}

int SPDI_GetFVCExamStatus(SPDI *s, int examIdx) { EXAM *e = exam(s, examIdx); return e == NULL ? 0 : e->fvcCount; }
int SPDI_GetSVCExamStatus(SPDI *s, int examIdx) { EXAM *e = exam(s, examIdx); return e == NULL ? 0 : e->svcCount; }
int SPDI_GetMVVExamStatus(SPDI *s, int examIdx) { EXAM *e = exam(s, examIdx); return e == NULL ? 0 : e->mvvCount; }
int SPDI_GetFVCExamQuality(SPDI *s, int examIdx) { EXAM *e = exam(s, examIdx); return e == NULL ? 0 : e->fvcQuality; }
int SPDI_GetSVCExamQuality(SPDI *s, int examIdx) { EXAM *e = exam(s, examIdx); return e == NULL ? 0 : e->svcQuality; }

#define EXAM_GETTER(name, source, count, transform) \
    int name(SPDI *s, int examIdx, int32_t *out) \
    { \
        EXAM *e = exam(s, examIdx); \
        if (e == NULL || out == NULL) { \
            return NULL_POINTER; \
        } \
        transform; \
        return OK; \
    }

EXAM_GETTER(SPDI_GetFVCExamResult, bestFvc, FVC_FIELDS, memcpy(out, e->bestFvc, sizeof(e->bestFvc)))
EXAM_GETTER(SPDI_GetSVCExamResult, bestSvc, SVC_FIELDS, memcpy(out, e->bestSvc, sizeof(e->bestSvc)))
EXAM_GETTER(SPDI_GetMVVExamResult, bestMvv, MVV_FIELDS, memcpy(out, e->bestMvv, sizeof(e->bestMvv)))
EXAM_GETTER(SPDI_GetFVCExamZScore, bestFvc, FVC_FIELDS, fvc_z(s, e->bestFvc, out))
EXAM_GETTER(SPDI_GetSVCExamZScore, bestSvc, SVC_FIELDS, svc_z(s, e->bestSvc, out))
EXAM_GETTER(SPDI_GetMVVExamZScore, bestMvv, MVV_FIELDS, mvv_z(s, e->bestMvv, out))

/* The spread of each value over the trials (largest less smallest). */
int SPDI_GetFVCExamVariability(SPDI *s, int examIdx, int32_t *out)
{
    EXAM *e = exam(s, examIdx);
    if (e == NULL || out == NULL) {
        return NULL_POINTER;
    }
    for (int k = 0; k < FVC_FIELDS; k++) {
        int32_t min = 0, max = 0;
        for (int t = 0; t < e->fvcCount; t++) {
            min = t == 0 || e->fvc[t][k] < min ? e->fvc[t][k] : min;
            max = t == 0 || e->fvc[t][k] > max ? e->fvc[t][k] : max;
        }
        out[k] = max - min;
    }
    return OK;
}

int SPDI_GetFVCExamIntrp(SPDI *s, int examIdx, int32_t *codes, int size)
{
    EXAM *e = exam(s, examIdx);
    if (e == NULL || codes == NULL) {
        return 0;
    }
    int n = 0;
    for (; n < e->interpCount && n < size / 4; n++) {
        codes[n] = e->interp[n];
    }
    return n;
}

/* The volume-time and flow-volume curves of the FVC breath. */
int SPDI_GetVTGraph(SPDI *s, int32_t *volume, int32_t *time, int n)
{
    const int b = s == NULL ? -1 : largest(s, 1);
    if (b < 0 || volume == NULL || time == NULL) {
        return 0;
    }
    const PART *p = &s->breaths[b].exp;
    int k = 0;
    for (; k < n && k < p->length; k++) {
        volume[k] = (int32_t) lround(s->volume[p->startIdx + k] - s->volume[p->startIdx]);
        time[k] = (int32_t) lround(k * 1000.0 / s->flowFs);
    }
    return k;
}

int SPDI_GetFVGraph(SPDI *s, int32_t *volume, int32_t *flow, int n)
{
    const int b = s == NULL ? -1 : largest(s, 1);
    if (b < 0 || volume == NULL || flow == NULL) {
        return 0;
    }
    const PART *p = &s->breaths[b].exp;
    int k = 0;
    for (; k < n && k < p->length; k++) {
        volume[k] = (int32_t) lround(s->volume[p->startIdx + k] - s->volume[p->startIdx]);
        flow[k] = (int32_t) lround(s->flow[p->startIdx + k]);
    }
    return k;
}

/* Performance figures are not kept: nothing is written. */
int SPDI_GetPerf(SPDI *s, void *perf, int size)
{
    (void) perf;
    (void) size;
    return s == NULL ? NULL_POINTER : OK;
}
