// Dust motes in a box of size uSizes in front of the camera (corner uPosW.xyz, time uPosW.w);
// uDPos01 keeps them fixed in the world while the box follows the camera. aPos: place in the
// box 0..1; aTc0: twinkle rate and phase; aNorm: xy triangle corner, zw texture coordinate;
// aTanS/aTanT: random phases of the drift, which uPhaseM/uPhaseA and uAmplM1/uAmplM2 pace and
// size. uVecX/uVecY are the camera axes, uColor the colour.
attribute vec3 aPos;
attribute vec2 aTc0;
attribute vec4 aNorm;
attribute vec4 aTanS;
attribute vec4 aTanT;

uniform vec4 uMatVP[4];
uniform vec4 uPosW;
uniform vec4 uDPos01;
uniform vec4 uSizes;
uniform vec3 uVecX;
uniform vec3 uVecY;
uniform vec4 uPhaseM;
uniform vec4 uPhaseA;
uniform vec3 uAmplM1;
uniform vec3 uAmplM2;
uniform vec4 uColor;

varying vec2 vTc;
varying vec4 vColor;

void main()
{
	float t = uPosW.w;
	vec3 drift = uAmplM1 * sin(aTanS.xyz * 6.2832 + t * uPhaseM.xyz * 6.2832)
		+ uAmplM2 * sin(aTanT.xyz * 6.2832 + t * uPhaseA.xyz * 6.2832);
	vec3 f = fract(aPos + uDPos01.xyz + drift);
	vec4 w = vec4(uPosW.xyz + f * uSizes.xyz + aNorm.x * uVecX + aNorm.y * uVecY, 1.0);
	gl_Position = vec4(dot(uMatVP[0], w), dot(uMatVP[1], w), dot(uMatVP[2], w), dot(uMatVP[3], w));
	vTc = aNorm.zw;
	vec3 e = min(f, 1.0 - f);
	float fade = clamp(min(e.x, min(e.y, e.z)) * 10.0, 0.0, 1.0);
	float twinkle = 0.5 + 0.5 * sin(6.2832 * fract(aTc0.y + t * aTc0.x));
	vColor = vec4(uColor.rgb, uColor.a * fade * twinkle);
}
