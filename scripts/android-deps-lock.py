#!/usr/bin/env python3
"""Turn android-deps.txt (top-level libraries) into a flat, exact dependency list in pom.xml.

Why: AndroidX/Compose POMs (Gradle-made) do not resolve well in Maven: exact-version ranges like [1.7.6]
clash ("Could not resolve version conflict"), KMP '-android' AARs are referenced as type jar (no such file),
and jar/aar entries of one library are resolved independently (two versions of the same classes).
This script resolves the closure once with `mvn dependency:tree` (collection only, no jar downloads),
picks the highest version of each group:artifact (as Gradle does), and writes every library with
<exclusions>*:*</exclusions>, so the real build does no transitive resolution for them at all.
Usage: python3 scripts/android-deps-lock.py   (uses mvn on PATH; extra mvn args via MVN_ARGS env)
"""
import os, re, subprocess, sys, xml.etree.ElementTree as ET
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
WORK = os.path.join(ROOT, 'target', 'android-deps-lock')
MVN = ['mvn', '-B', '-q'] + os.environ.get('MVN_ARGS', '').split()
DEP_PLUGIN = 'org.apache.maven.plugins:maven-dependency-plugin:3.8.1'

def vkey(v):
    return [(0, int(x), '') if x.isdigit() else (1, 0, x) for x in re.split(r'[.\-]', v)]

def read_seed():
    seeds, pins, align, excl = [], {}, {}, set()
    for line in open(os.path.join(ROOT, 'android-deps.txt')):
        line = line.split('#')[0].split()
        if not line: continue
        if line[0] == 'pin':
            g, a, v = line[1].split(':'); pins[(g, a)] = v; continue
        if line[0] == 'align':
            align[line[1]] = line[2]; continue
        if line[0] == 'exclude':
            excl.add(line[1]); continue
        scope = 'test' if line[0] == 'test' else 'compile'
        p = line[-1].split(':')
        seeds.append((p[0], p[1], p[2], p[3] if len(p) > 3 else 'aar', scope))
    return seeds, pins, align, excl

def write_pom(seeds, pins):
    dm = ''.join('<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>%s</dependency>\n'
                 % (g, a, v, t) for (g, a), v in sorted(pins.items()) for t in ('', '<type>aar</type>'))
    deps = ''.join('<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>%s</type><scope>%s</scope></dependency>\n'
                   % s for s in seeds)
    os.makedirs(WORK, exist_ok=True)
    open(os.path.join(WORK, 'pom.xml'), 'w').write(
        '<project><modelVersion>4.0.0</modelVersion><groupId>lock</groupId><artifactId>lock</artifactId><version>0</version>'
        '<dependencyManagement><dependencies>%s</dependencies></dependencyManagement><dependencies>%s</dependencies></project>' % (dm, deps))

def tree():
    out = os.path.join(WORK, 'tree.txt')
    if os.path.exists(out): os.remove(out)
    r = subprocess.run(MVN + ['-f', os.path.join(WORK, 'pom.xml'), DEP_PLUGIN + ':tree', '-Dverbose', '-DoutputFile=' + out],
                       capture_output=True, text=True)
    return r.stdout + r.stderr, (open(out).read() if os.path.exists(out) else None)

def local_repo():
    r = subprocess.run(MVN + ['-f', os.path.join(ROOT, 'pom.xml'), 'org.apache.maven.plugins:maven-help-plugin:3.5.1:evaluate',
                              '-Dexpression=settings.localRepository', '-DforceStdout'], capture_output=True, text=True)
    s = re.sub(r'\x1b\[[0-9;]*m', '', r.stdout).strip()
    return s or os.path.expanduser('~/.m2/repository')

def main():
    seeds, pins, align, excl = read_seed()
    strict, noalign = set(pins), set()
    repo = local_repo()
    def has_pom(g, a, v):
        return os.path.exists(os.path.join(repo, *g.split('.'), a, v, '%s-%s.pom' % (a, v)))
    for rnd in range(40):
        write_pom(seeds, pins)
        log, txt = tree()
        m = re.search(r'Could not resolve version conflict among \[(.*?)\] ->', log, re.S)
        if m:
            for item in re.split(r', (?=[\w.]+:[\w.\-]+:)', m.group(1)):
                g, a, t, v = item.split(' -> ')[-1].strip().split(':')[:4]
                v = v.strip('[]()').split(',')[0]
                if (g, a) in strict: continue
                if g in align and (g, a) not in noalign: pins[(g, a)] = align[g]
                elif (g, a) not in pins or vkey(v) > vkey(pins[(g, a)]): pins[(g, a)] = v
            continue
        m = re.search(r'No versions available for ([\w.\-]+):([\w.\-]+):\w+:\[([^\],]+)', log)
        if m and (m.group(1), m.group(2)) not in pins:
            g, a, v = m.groups()
            pins[(g, a)] = align.get(g, v)
            continue
        if txt is None: sys.exit('mvn dependency:tree failed:\n' + log[-4000:])
        seen, wanted, changed = {}, {}, False
        for line in txt.splitlines():
            m = re.search(r'([\w.\-]+):([\w.\-]+):(\w+):(?:[\w.\-]+:)?([^:\s()]+):(compile|runtime|test|provided)', line)
            if not m: continue
            g, a, t, v, s = m.groups()
            vs = [v] + re.findall(r'managed from \[?([^\],;)\s]+)', line) + re.findall(r'conflict with ([^\s;)]+)', line)
            wanted.setdefault((g, a), set()).update(vs)
            if not line.lstrip('|+\\- ').startswith('('):      # node kept in the tree (not an omitted duplicate)
                seen.setdefault((g, a), []).append((v, s))
        for ga, vs in wanted.items():
            if ga in strict: continue
            if ga[0] in align and ga not in noalign:
                if pins.get(ga) == align[ga[0]] and not has_pom(ga[0], ga[1], align[ga[0]]):
                    print('warning: %s:%s:%s is not served; not aligned' % (ga + (align[ga[0]],)))
                    noalign.add(ga); del pins[ga]; changed = True
                elif pins.get(ga) != align[ga[0]]:
                    pins[ga] = align[ga[0]]; changed = True
                continue
            best = max(vs, key=vkey)
            if len(vs) > 1 and (ga not in pins or vkey(best) > vkey(pins[ga])):
                pins[ga] = best; changed = True
        if not changed: break
    missing = ['%s:%s:%s' % (g, a, lst[0][0]) for (g, a), lst in seen.items() if g not in excl and not has_pom(g, a, lst[0][0])]
    if missing: sys.exit('not served (no POM in the local repository): ' + ', '.join(sorted(missing)))
    main_ga = {ga for ga, lst in seen.items() if any(s != 'test' for v, s in lst)}
    lines = []
    for (g, a), lst in sorted(seen.items()):
        v = pins.get((g, a), lst[0][0])
        if g == 'org.robolectric' and a == 'android-all': continue
        if g in excl: continue
        pom = os.path.join(repo, *g.split('.'), a, v, '%s-%s.pom' % (a, v))
        txt = open(pom).read() if os.path.exists(pom) else ''
        pk = re.search(r'<packaging>(\w+)</packaging>', txt)
        pk = pk.group(1) if pk else 'jar'
        if pk == 'pom': continue
        # KMP root module (its POM points at the '-android' or '-jvm' artifact, which is in the list): skip it
        if re.search(r'<artifactId>%s-(android|jvm)</artifactId>' % re.escape(a), txt): continue
        t = 'aar' if pk == 'aar' else 'jar'
        scope = 'compile' if (g, a) in main_ga else 'test'
        lines.append('    <dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>%s%s<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
                     % (g, a, v, '<type>aar</type>' if t == 'aar' else '', '<scope>test</scope>' if scope == 'test' else ''))
    pomf = os.path.join(ROOT, 'pom.xml')
    p = open(pomf).read()
    b, e = '<!-- BEGIN android-deps', '<!-- END android-deps -->'
    i, j = p.index(b), p.index(e)
    i = p.index('\n', i) + 1
    p = p[:i] + '\n'.join(lines) + '\n    ' + p[j:]
    open(pomf, 'w').write(p)
    print('wrote %d dependencies (%d aar) into pom.xml; pins: %d' % (len(lines), sum('<type>aar' in l for l in lines), len(pins)))

main()
