/*
 * Stand-in for the maker's native FiDoLi filter library, which cannot be had. It exports every
 * function that FiDoLiJnaInterface declares and filters the ECG_DATA buffer in place, lead by lead,
 * in the plainest form of what its settings ask for: a first-order low pass at the chosen cut-off,
 * a notch at 50 or 60 Hz, a 0.04 Hz high pass, a moving average for the residual noise suppression
 * (3, 5 or 7 samples for weak, medium and strong) and the rescaling from the input to the output
 * resolution. The artefact suppression (ARBA) is accepted and leaves the data as it is. Return
 * codes: 0 OK, 1 invalid handle or argument, 2 not initialised, 3 buffer too small.
 */
#include <math.h>
#include <stdio.h>
#include <string.h>

#include "ecg_data.h"

#define FDL_OK 0
#define FDL_ERR_ARG 1
#define FDL_ERR_INIT 2
#define FDL_ERR_BUFFER 3
#define MAX_RNSF 7

typedef struct {
    double lpY;
    double hpX, hpY;
    double nX1, nX2, nY1, nY2;
    double rnsf[MAX_RNSF];
    int rnsfCount;
} LEAD_STATE;

typedef struct {
    int leads, samples, inpFreq, inpRes, outpFreq, outpRes;
    int lowpassHz, powerlineHz, rnsfLength, hp004, limit16, arba, initialised;
    LEAD_STATE *state;
} FIDOLI;

int FiDoLi_GetVersion(char *buf)
{
    if (buf == NULL) {
        return FDL_ERR_ARG;
    }
    memset(buf, 0, 256);
    snprintf(buf, 256, "FiDoLi stand-in 1.0");
    return FDL_OK;
}

int FiDoLi_Create(void **handle)
{
    if (handle == NULL) {
        return FDL_ERR_ARG;
    }
    *handle = calloc(1, sizeof(FIDOLI));
    return *handle != NULL ? FDL_OK : FDL_ERR_ARG;
}

int FiDoLi_Destroy(void **handle)
{
    if (handle == NULL || *handle == NULL) {
        return FDL_ERR_ARG;
    }
    FIDOLI *f = *handle;
    free(f->state);
    free(f);
    *handle = NULL;
    return FDL_OK;
}

int FiDoLi_ResetFilterStates(FIDOLI *f)
{
    if (f == NULL) {
        return FDL_ERR_ARG;
    }
    if (f->state != NULL) {
        memset(f->state, 0, sizeof(LEAD_STATE) * (size_t) f->leads);
    }
    return FDL_OK;
}

int FiDoLi_Reset(FIDOLI *f)
{
    if (f == NULL) {
        return FDL_ERR_ARG;
    }
    free(f->state);
    memset(f, 0, sizeof(FIDOLI));
    return FDL_OK;
}

#define SETTER(name, field, min) \
    int name(FIDOLI *f, int value) \
    { \
        if (f == NULL || value < (min)) { \
            return FDL_ERR_ARG; \
        } \
        f->field = value; \
        return FDL_OK; \
    }

SETTER(FiDoLi_SetNbrOfInpSmpls, samples, 1)
SETTER(FiDoLi_SetInpFreq, inpFreq, 1)
SETTER(FiDoLi_SetInpRes, inpRes, 1)
SETTER(FiDoLi_SetOutpFreq, outpFreq, 1)
SETTER(FiDoLi_SetOutpRes, outpRes, 1)

int FiDoLi_SetNbrOfLeads(FIDOLI *f, int leads)
{
    if (f == NULL || leads < 1) {
        return FDL_ERR_ARG;
    }
    if (leads != f->leads) {
        free(f->state);
        f->state = NULL;
        f->initialised = 0;
    }
    f->leads = leads;
    return FDL_OK;
}

int FiDoLi_SetSignalIDs(FIDOLI *f, const int *ids, int count)
{
    return (f == NULL || ids == NULL || count < 0) ? FDL_ERR_ARG : FDL_OK;
}

int FiDoLi_AfPowerline(FIDOLI *f, int id)
{
    if (f == NULL || (id != 10 && id != 20)) {
        return FDL_ERR_ARG;
    }
    f->powerlineHz = id == 10 ? 50 : 60;
    return FDL_OK;
}

int FiDoLi_Af004HP(FIDOLI *f, int limitTo16Bit)
{
    if (f == NULL) {
        return FDL_ERR_ARG;
    }
    f->hp004 = 1;
    f->limit16 = limitTo16Bit != 0;
    return FDL_OK;
}

int FiDoLi_AfLowpass(FIDOLI *f, int id)
{
    static const int cutOff[] = {25, 35, 40, 100, 150};
    if (f == NULL || id < 10 || id > 50 || id % 10 != 0) {
        return FDL_ERR_ARG;
    }
    f->lowpassHz = cutOff[id / 10 - 1];
    return FDL_OK;
}

int FiDoLi_AfARBA(FIDOLI *f)
{
    if (f == NULL) {
        return FDL_ERR_ARG;
    }
    f->arba = 1;
    return FDL_OK;
}

int FiDoLi_AfRNSF(FIDOLI *f, int strength)
{
    if (f == NULL || (strength != -2 && strength != 0 && strength != 2)) {
        return FDL_ERR_ARG;
    }
    f->rnsfLength = 5 + strength;
    return FDL_OK;
}

int FiDoLi_Init(FIDOLI *f)
{
    if (f == NULL || f->leads < 1 || f->inpFreq < 1) {
        return FDL_ERR_INIT;
    }
    free(f->state);
    f->state = calloc((size_t) f->leads, sizeof(LEAD_STATE));
    f->initialised = f->state != NULL;
    return f->initialised ? FDL_OK : FDL_ERR_INIT;
}

int FiDoLi_GetDelay(FIDOLI *f, int type, int *delay)
{
    if (f == NULL || delay == NULL || (type != 1 && type != 2)) {
        return FDL_ERR_ARG;
    }
    /* the moving average is the only stage whose delay is a whole number of samples */
    *delay = f->rnsfLength > 0 ? (f->rnsfLength - 1) / 2 : 0;
    return FDL_OK;
}

static double filter_sample(const FIDOLI *f, LEAD_STATE *s, double x, double fs)
{
    if (f->hp004) {
        const double a = exp(-2.0 * M_PI * 0.04 / fs);
        const double y = a * (s->hpY + x - s->hpX);
        s->hpX = x;
        s->hpY = y;
        x = y;
    }
    if (f->powerlineHz > 0) {
        const double r = 0.98;
        const double c = 2.0 * cos(2.0 * M_PI * f->powerlineHz / fs);
        const double gain = (1.0 - r * c + r * r) / (2.0 - c);
        const double y = gain * (x - c * s->nX1 + s->nX2) + r * c * s->nY1 - r * r * s->nY2;
        s->nX2 = s->nX1;
        s->nX1 = x;
        s->nY2 = s->nY1;
        s->nY1 = y;
        x = y;
    }
    if (f->lowpassHz > 0) {
        const double alpha = 1.0 - exp(-2.0 * M_PI * f->lowpassHz / fs);
        s->lpY += alpha * (x - s->lpY);
        x = s->lpY;
    }
    if (f->rnsfLength > 0) {
        for (int i = f->rnsfLength - 1; i > 0; i--) {
            s->rnsf[i] = s->rnsf[i - 1];
        }
        s->rnsf[0] = x;
        if (s->rnsfCount < f->rnsfLength) {
            s->rnsfCount++;
        }
        double sum = 0.0;
        for (int i = 0; i < s->rnsfCount; i++) {
            sum += s->rnsf[i];
        }
        x = sum / s->rnsfCount;
    }
    return x;
}

static int process(FIDOLI *f, ECG_DATA *d)
{
    if (f == NULL || d == NULL) {
        return FDL_ERR_ARG;
    }
    if (!f->initialised) {
        return FDL_ERR_INIT;
    }
    if (d->nbrOfLeads > f->leads || d->nbrOfLeads > d->maxNbrOfLeads || d->nbrOfSmpls > d->maxNbrOfSmpls) {
        return FDL_ERR_BUFFER;
    }
    const double fs = (d->fs_mHz > 0 ? d->fs_mHz : f->inpFreq) / 1000.0;
    const int inRes = d->resolution_nV > 0 ? d->resolution_nV : f->inpRes;
    const double scale = (f->outpRes > 0 && inRes > 0) ? (double) inRes / f->outpRes : 1.0;
    for (int lead = 0; lead < d->nbrOfLeads; lead++) {
        for (int i = 0; i < d->nbrOfSmpls; i++) {
            double y = filter_sample(f, &f->state[lead], d->ecg[lead][i], fs) * scale;
            if (f->limit16) {
                y = fmax(-32768.0, fmin(32767.0, y));
            }
            d->ecg[lead][i] = (int32_t) lround(y);
        }
    }
    return FDL_OK;
}

int FiDoLi_ProcessOnline(FIDOLI *f, ECG_DATA *d)
{
    return process(f, d);
}

int FiDoLi_ProcessOffline(FIDOLI *f, ECG_DATA *d)
{
    const int result = FiDoLi_ResetFilterStates(f);
    return result != FDL_OK ? result : process(f, d);
}

ECG_DATA *FDLED_Create(int maxLeads, int maxSmpls)
{
    return ecg_data_create(maxLeads, maxSmpls);
}

void FDLED_Destroy(ECG_DATA **pp)
{
    ecg_data_destroy(pp);
}
