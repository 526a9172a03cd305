#!/usr/bin/env python3
"""Build src/main/res/raw/pt.db, the refrigerant pressure/temperature database (R.raw.pt).

Run from anywhere:   python3 tools/make_pt_db.py
Needs the CoolProp package (pip install coolprop).

The file holds PRAGMA user_version = 14, the table `refs` (one row per fluid, read by
ptchart.model.RefrigerantModel through ORMLite) and one table per fluid, named exactly as
refs.name, with columns (psi INTEGER, dew REAL, bubble REAL): gauge psi in 1 psi steps from -14
up to the last point below the critical pressure (at most 700 psig), and the saturation
temperatures in degrees Celsius (dew: Q=1, bubble: Q=0), rounded to 2 decimals. Absolute
pressure = (psi + 14.696) psi. Points where CoolProp fails, or gives a value that is not on the
saturation curve, are left out. Output is deterministic.
"""

import math
import os
import sqlite3

import CoolProp
import CoolProp.CoolProp as CP
import numpy as np

USER_VERSION = 14
PA_PER_PSI = 6894.757293168
ATM_PSI = 14.696
PSI_MIN, PSI_MAX = -14, 700

# name (table name, bare SQL identifier), CoolProp fluid, mixture?, bubble flag
# (0 = zeotropic with its own bubble curve, 1 = none), favorite, colour, safety class.
# Colours follow the traditional AHRI cylinder colours where there is one
# (R32 has none: grey; R290: hydrocarbon red).
FLUIDS = [
    ("R22",   "R22",   False, 1, 1, "#80E0A7", "A1"),   # light green
    ("R32",   "R32",   False, 1, 0, "#A2AAAD", "A2L"),  # grey
    ("R134a", "R134a", False, 1, 1, "#99D6EA", "A1"),   # light blue
    ("R410A", "R410A", True,  1, 1, "#E0A3AE", "A1"),   # rose
    ("R404A", "R404A", True,  0, 0, "#FE5000", "A1"),   # orange
    ("R407C", "R407C", True,  0, 1, "#B86125", "A1"),   # medium brown
    ("R507A", "R507A", True,  1, 0, "#00B2A9", "A1"),   # aqua blue
    ("R290",  "R290",  False, 1, 0, "#D22630", "A3"),   # red
]

ENVELOPE_TOL_K = 0.2  # max distance of a mixture flash result from CoolProp's phase envelope


def abs_pa(psi):
    return (psi + ATM_PSI) * PA_PER_PSI


def r2(t_kelvin):
    v = round(t_kelvin - 273.15, 2)
    return 0.0 if v == 0 else v


def pure_rows(fluid):
    pc = CP.PropsSI("Pcrit", fluid)
    rows, last = [], -math.inf
    for psi in range(PSI_MIN, PSI_MAX + 1):
        p = abs_pa(psi)
        if p >= pc:
            break
        try:
            t = CP.PropsSI("T", "P", p, "Q", 1, fluid)
        except ValueError:
            continue
        if not t > last:
            continue
        last = t
        rows.append((psi, r2(t), r2(t)))
    return rows


def envelope_branches(state):
    """Phase envelope as two monotone (ln p -> T) branches, keyed by Q (1 dew, 0 bubble)."""
    state.build_phase_envelope("")
    pe = state.get_phase_envelope_data()
    p, t, q = np.array(pe.p), np.array(pe.T), np.array(pe.Q)
    out = {}
    for qv in (0.0, 1.0):
        bp, bt = p[q == qv], t[q == qv]
        order = np.argsort(bp)
        bp, bt = bp[order], bt[order]
        keep = np.concatenate(([True], np.diff(bp) > 0))
        out[int(qv)] = (np.log(bp[keep]), bt[keep], bp[keep].max())
    return out


def mixture_curve(state, env, pc, q):
    """T(P, Q=q) for every psi step, marching upward and seeding each flash with the last one."""
    lnp_env, t_env, pmax_env = env[q]
    res, prev, last = {}, None, -math.inf
    for psi in range(PSI_MIN, PSI_MAX + 1):
        p = abs_pa(psi)
        if p >= pc:
            break
        try:
            if prev is None:
                state.update(CoolProp.PQ_INPUTS, p, q)
            else:
                g = CP.PyGuessesStructure()
                g.T, g.rhomolar_liq, g.rhomolar_vap, g.x, g.y = prev
                state.update_with_guesses(CoolProp.PQ_INPUTS, p, q, g)
            t = state.T()
            prev = (t,
                    state.saturated_liquid_keyed_output(CoolProp.iDmolar),
                    state.saturated_vapor_keyed_output(CoolProp.iDmolar),
                    list(state.mole_fractions_liquid()),
                    list(state.mole_fractions_vapor()))
        except ValueError:
            prev = None
            continue
        if p > pmax_env or not t > last:
            continue
        if abs(t - np.interp(math.log(p), lnp_env, t_env)) > ENVELOPE_TOL_K:
            prev = None
            continue
        last = t
        res[psi] = t
    return res


def mixture_rows(fluid):
    state = CoolProp.AbstractState("HEOS", fluid + ".mix")
    pc = max(c.p for c in state.all_critical_points() if c.p > 0)
    env = envelope_branches(state)
    state = CoolProp.AbstractState("HEOS", fluid + ".mix")
    dew = mixture_curve(state, env, pc, 1)
    bub = mixture_curve(state, env, pc, 0)
    return [(psi, r2(dew[psi]), r2(bub[psi]))
            for psi in sorted(set(dew) & set(bub)) if bub[psi] <= dew[psi] + 0.01]


def main():
    root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
    out = os.path.join(root, "src", "main", "res", "raw", "pt.db")
    tmp = out + ".tmp"
    if os.path.exists(tmp):
        os.remove(tmp)
    db = sqlite3.connect(tmp)
    db.execute("""CREATE TABLE refs (
        _id INTEGER PRIMARY KEY AUTOINCREMENT,
        name TEXT UNIQUE,
        bubble INTEGER,
        favorite INTEGER,
        havedata INTEGER,
        isshow INTEGER,
        color TEXT,
        toxicity TEXT)""")
    for name, fluid, is_mix, bubble, fav, color, tox in FLUIDS:
        rows = mixture_rows(fluid) if is_mix else pure_rows(fluid)
        db.execute(f"CREATE TABLE {name} (psi INTEGER, dew REAL, bubble REAL)")
        db.executemany(f"INSERT INTO {name} (psi, dew, bubble) VALUES (?, ?, ?)", rows)
        db.execute("INSERT INTO refs (name, bubble, favorite, havedata, isshow, color, toxicity)"
                   " VALUES (?, ?, ?, 1, 0, ?, ?)", (name, bubble, fav, color, tox))
        print(f"{name:6s} {len(rows):4d} rows  psi {rows[0][0]}..{rows[-1][0]}")
    db.execute(f"PRAGMA user_version = {USER_VERSION}")
    db.commit()
    db.execute("VACUUM")
    db.close()
    os.replace(tmp, out)
    print(out, os.path.getsize(out), "bytes")


if __name__ == "__main__":
    main()
